package com.allatra.android.cardgame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.ScreenDensity;

/**
 * A player's name box: the name, two lines that a game fills through getLine1/getLine2 or
 * drawLine1/drawLine2, the turn progress bar under the box, and the backs of the cards the player
 * holds. The box's top left is (x, y + topOffset); at screen seat 3 (the right-hand side) x is the
 * box's right edge instead.
 */
public class CardPlayerSprite extends Renderable {

	public String name = "";
	public int seatNum;
	public int bid = -1;
	public int tricks;
	public int numCards;
	/** Share of the turn time used, 0..100; -1 hides the bar. */
	public int progress = -1;
	public boolean isTablet;
	/** The cards are stacked downward rather than fanned to the right. */
	public boolean vertical;
	public float topOffset;
	public float boxWidth;
	public float boxHeight;
	public RectF mDst = new RectF();

	public Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint nilBid = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint barPaint = new Paint();
	Paint barBack = new Paint();
	float pad;
	RectF mCardBox = new RectF();

	public CardPlayerSprite(Context context) {
		isTablet = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
		float s = ScreenDensity.Scale * (isTablet ? 1.4f : 1f);
		pad = 3 * s;
		namePaint.setColor(Color.WHITE);
		namePaint.setFakeBoldText(true);
		namePaint.setTextSize(12 * s);
		text.setColor(Color.WHITE);
		text.setTextSize(10 * s);
		nilBid.setColor(Color.YELLOW);
		nilBid.setTextSize(10 * s);
		boxPaint.setARGB(150, 0, 0, 0);
		barPaint.setColor(Color.YELLOW);
		barBack.setColor(Color.DKGRAY);
	}

	public Paint getLine1Paint() {
		return text;
	}

	public String getLine1() {
		return "";
	}

	public String getLine2() {
		return "";
	}

	public float getMaxTextWidth() {
		return Math.max(text.measureText(getLine1()), text.measureText(getLine2()));
	}

	/** Draws line 1 with its top at y. */
	public void drawLine1(Canvas c, float x, float y) {
		Paint p = getLine1Paint();
		c.drawText(getLine1(), x, y + p.getTextSize() * 0.85f, p);
	}

	/** Draws line 2 with its top at y. */
	public void drawLine2(Canvas c, float x, float y) {
		c.drawText(getLine2(), x, y + text.getTextSize() * 0.85f, text);
	}

	/** Works out the box for the current name and lines, keeping it inside the view's width. */
	public void updateSize(int viewWidth) {
		float lineH = text.getTextSize() * 1.2f;
		boxWidth = Math.max(namePaint.measureText(name == null ? "" : name), getMaxTextWidth()) + 2 * pad;
		boxHeight = pad + namePaint.getTextSize() * 1.2f + 2 * lineH + pad;
		mWidth = boxWidth;
		mHeight = boxHeight;
		float left = seatNum == 3 ? x - boxWidth : x;
		if (viewWidth > 0 && left + boxWidth > viewWidth)
			left = viewWidth - boxWidth;
		if (left < 0)
			left = 0;
		mDst.set(left, y + topOffset, left + boxWidth, y + topOffset + boxHeight);
	}

	@Override
	public void draw(Canvas c) {
		updateSize(c.getWidth());
		c.drawRoundRect(mDst, pad, pad, boxPaint);
		float lx = mDst.left + pad;
		float ly = mDst.top + pad;
		c.drawText(name == null ? "" : name, lx, ly + namePaint.getTextSize() * 0.85f, namePaint);
		ly += namePaint.getTextSize() * 1.2f;
		drawLine1(c, lx, ly);
		drawLine2(c, lx, ly + text.getTextSize() * 1.2f);

		float below = mDst.bottom + 2 * ScreenDensity.Scale;
		if (progress >= 0) {
			float h = 3 * ScreenDensity.Scale;
			c.drawRect(mDst.left, below, mDst.right, below + h, barBack);
			c.drawRect(mDst.left, below, mDst.left + boxWidth * Math.min(progress, 100) / 100f, below + h, barPaint);
			below += h + 2 * ScreenDensity.Scale;
		}

		if (numCards > 0) {
			Bitmap back = CardBitmapFactory.getBack();
			float w = CardBitmapFactory.cardWidth * 0.35f;
			float h = CardBitmapFactory.cardHeight * 0.35f;
			for (int i = 0; i < numCards; i++) {
				if (vertical)
					mCardBox.set(mDst.left, below + i * h / 4, mDst.left + w, below + i * h / 4 + h);
				else
					mCardBox.set(mDst.left + i * w / 3, below, mDst.left + i * w / 3 + w, below + h);
				c.drawBitmap(back, null, mCardBox, null);
			}
		}
	}
}
