package com.allatra.graphicsengine;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * One line of text for the player, on a dark rounded box when drawBackground is set.
 */
public class PromptSprite extends Renderable {

	public boolean drawBackground;
	String mPrompt = "";
	Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint mBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
	RectF mBox = new RectF();

	public PromptSprite() {
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextSize(16 * ScreenDensity.Scale);
		mBackground.setARGB(160, 0, 0, 0);
		measure();
	}

	public void setTextSize(float size) {
		mTextPaint.setTextSize(size);
		measure();
	}

	public void setPrompt(String prompt) {
		mPrompt = prompt == null ? "" : prompt;
		measure();
	}

	/** Centres the box across a view of the given width. */
	public void center(int width) {
		x = (width - mWidth) / 2;
	}

	void measure() {
		float pad = 6 * ScreenDensity.Scale;
		mWidth = mTextPaint.measureText(mPrompt) + 2 * pad;
		mHeight = mTextPaint.getTextSize() + 2 * pad;
	}

	@Override
	public void draw(Canvas c) {
		float pad = 6 * ScreenDensity.Scale;
		if (drawBackground) {
			mBox.set(x, y, x + mWidth, y + mHeight);
			c.drawRoundRect(mBox, pad, pad, mBackground);
		}
		// the baseline sits at about four fifths of the text size below the top of the text
		c.drawText(mPrompt, x + pad, y + pad + mTextPaint.getTextSize() * 0.8f, mTextPaint);
	}
}
