/*
 * Draws a translucent dark box over its bounds, with two centred white lines telling the player
 * they are away.
 */
package com.allatra.gameengine;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.ScreenDensity;

/**
 * Darkens its box and tells the player that the game plays for them until they tap.
 */
public class AwaySprite extends Renderable {

	Paint mShade = new Paint();
	Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AwaySprite() {
		mShade.setARGB(170, 0, 0, 0);
		mText.setColor(Color.WHITE);
		mText.setTextAlign(Paint.Align.CENTER);
		mText.setTextSize(22 * ScreenDensity.Scale);
	}

	@Override
	public void draw(Canvas c) {
		c.drawRect(x, y, x + mWidth, y + mHeight, mShade);
		float cx = x + mWidth / 2;
		float cy = y + mHeight / 2;
		// The two lines sit around the centre: the first baseline a fifth of the text size above
		// it, the second one full text size below.
		c.drawText("You are away", cx, cy - mText.getTextSize() * 0.2f, mText);
		c.drawText("Tap to come back", cx, cy + mText.getTextSize(), mText);
	}
}
