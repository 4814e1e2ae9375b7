package com.allatra.graphicsengine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A bitmap stretched over the sprite's box, turned by angle and scaled by mScale about the box
 * centre. Nothing is drawn while mBitmap is null.
 */
public class ImageSprite extends Renderable {

	public Bitmap mBitmap;
	protected Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	private RectF mBox = new RectF();

	/** The third argument is not used. */
	public ImageSprite(Bitmap b, Rect dst, Object unused) {
		mBitmap = b;
		x = dst.left;
		y = dst.top;
		mWidth = dst.width();
		mHeight = dst.height();
	}

	@Override
	public void draw(Canvas c) {
		if (mBitmap == null)
			return;
		c.save();
		c.translate(x + mWidth / 2, y + mHeight / 2);
		c.rotate(angle);
		c.scale(mScale, mScale);
		mBox.set(-mWidth / 2, -mHeight / 2, mWidth / 2, mHeight / 2);
		c.drawBitmap(mBitmap, null, mBox, mPaint);
		c.restore();
	}
}
