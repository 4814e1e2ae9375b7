package com.allatra.graphicsengine;

import android.graphics.Canvas;

/**
 * Something drawn on the table. x and y are the top left of its unscaled box of mWidth by
 * mHeight; angle (degrees) and mScale turn and scale it about the centre of that box. Sprites are
 * drawn in order of z, lowest first.
 */
public abstract class Renderable {

	public interface ClickListener {
		void onClick(Renderable r);
	}

	public float x;
	public float y;
	public float z;
	public float mWidth;
	public float mHeight;
	public float mScale = 1;
	public float angle;

	public boolean mVisible = true;
	public boolean mClickable;
	/** True for a sprite that accepts a dragged card. */
	public boolean dropTarget;

	protected ClickListener mListener;

	public void setOnClickListener(ClickListener l) {
		mListener = l;
	}

	public void performClick() {
		if (mListener != null)
			mListener.onClick(this);
	}

	/** A dragged sprite came over this drop target. */
	public void dropEnter() {
	}

	/** A dragged sprite left this drop target without being dropped. */
	public void dropLeave() {
	}

	/** A sprite was dropped here; true when it is taken. */
	public boolean receiveDrop(Renderable source) {
		return false;
	}

	/** Whether the point lies on the sprite's box, turned and scaled about its centre. */
	public boolean contains(float px, float py) {
		if (mScale == 0)
			return false;
		double a = Math.toRadians(-angle);
		float dx = px - (x + mWidth / 2);
		float dy = py - (y + mHeight / 2);
		float lx = (float) (dx * Math.cos(a) - dy * Math.sin(a)) / mScale;
		float ly = (float) (dx * Math.sin(a) + dy * Math.cos(a)) / mScale;
		return Math.abs(lx) <= mWidth / 2 && Math.abs(ly) <= mHeight / 2;
	}

	public abstract void draw(Canvas c);
}
