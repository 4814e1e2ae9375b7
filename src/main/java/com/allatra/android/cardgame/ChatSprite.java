/*
 * Draws a one-line chat bubble sized to its text each frame: SetChatString stores the line,
 * turning null into empty, and draw measures it, sets mWidth and mHeight, and paints a white
 * rounded box with a dark grey outline and the text inside.
 */
package com.allatra.android.cardgame;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.ScreenDensity;

/**
 * A speech bubble. Its top left is (x, y), or its top right when rightBased. An empty string
 * draws nothing.
 */
public class ChatSprite extends Renderable {

	public Paint chatPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public boolean rightBased;
	String mChat = "";
	Paint mBubble = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint mBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
	RectF mBox = new RectF();

	public ChatSprite() {
		chatPaint.setColor(Color.BLACK);
		chatPaint.setTextSize(14 * ScreenDensity.Scale);
		mBubble.setColor(Color.WHITE);
		mBorder.setColor(Color.DKGRAY);
		mBorder.setStyle(Paint.Style.STROKE);
	}

	public void SetChatString(String s) {
		mChat = s == null ? "" : s;
	}

	@Override
	public void draw(Canvas c) {
		if (mChat.length() == 0)
			return;
		// For example, at Scale 2 the pad is 10, so a 100 px line gives a 120 by 48 bubble, since
		// the text size is 28.
		float pad = 5 * ScreenDensity.Scale;
		mWidth = chatPaint.measureText(mChat) + 2 * pad;
		mHeight = chatPaint.getTextSize() + 2 * pad;
		float left = rightBased ? x - mWidth : x;
		mBox.set(left, y, left + mWidth, y + mHeight);
		c.drawRoundRect(mBox, pad, pad, mBubble);
		c.drawRoundRect(mBox, pad, pad, mBorder);
		// The baseline sits 0.8 text sizes below the inner top, keeping the glyphs inside the
		// padded box.
		c.drawText(mChat, left + pad, y + pad + chatPaint.getTextSize() * 0.8f, chatPaint);
	}
}
