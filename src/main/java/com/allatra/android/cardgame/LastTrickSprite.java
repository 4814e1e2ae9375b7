package com.allatra.android.cardgame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.ScreenDensity;

/**
 * The last trick in small: mCards holds a card id (or -1) for each screen seat, 0 at the bottom,
 * 1 left, 2 top, 3 right; the card of awardSeat, the seat that took the trick, is framed.
 */
public class LastTrickSprite extends Renderable {

	public int[] mCards = { -1, -1, -1, -1 };
	public int awardSeat;

	float cw, ch;
	Paint mBack = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint mFrame = new Paint(Paint.ANTI_ALIAS_FLAG);
	RectF mBox = new RectF();

	public LastTrickSprite(Context context, boolean isTablet) {
		cw = (isTablet ? 28 : 18) * ScreenDensity.Scale;
		ch = cw * 1.4f;
		mWidth = cw * 2.8f;
		mHeight = ch * 2.2f;
		y = 5 * ScreenDensity.Scale;
		mBack.setARGB(100, 0, 0, 0);
		mFrame.setColor(Color.YELLOW);
		mFrame.setStyle(Paint.Style.STROKE);
		mFrame.setStrokeWidth(2 * ScreenDensity.Scale);
	}

	@Override
	public void draw(Canvas c) {
		mBox.set(x, y, x + mWidth, y + mHeight);
		c.drawRoundRect(mBox, 4 * ScreenDensity.Scale, 4 * ScreenDensity.Scale, mBack);
		// slot offsets within the box: bottom, left, top, right
		float[] sx = { cw * 0.9f, 0, cw * 0.9f, cw * 1.8f };
		float[] sy = { ch * 1.2f, ch * 0.6f, 0, ch * 0.6f };
		for (int i = 0; i < 4; i++) {
			if (mCards[i] < 0)
				continue;
			mBox.set(x + sx[i], y + sy[i], x + sx[i] + cw, y + sy[i] + ch);
			c.drawBitmap(CardBitmapFactory.getCard(mCards[i]), null, mBox, null);
			if (i == awardSeat)
				c.drawRect(mBox, mFrame);
		}
	}
}
