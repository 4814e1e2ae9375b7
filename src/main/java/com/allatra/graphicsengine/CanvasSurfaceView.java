package com.allatra.graphicsengine;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A view that draws the sprites of its Renderer on its own canvas, so the table shows in any
 * drawing of the window.
 */
public class CanvasSurfaceView extends View {

	/**
	 * The sprites to draw. Visible ones are drawn in order of z, lowest first; sprites of equal z
	 * keep their list order.
	 */
	public static class Renderer {

		ArrayList<Renderable> mSprites = new ArrayList<Renderable>();

		static final Comparator<Renderable> BY_Z = new Comparator<Renderable>() {
			@Override
			public int compare(Renderable a, Renderable b) {
				return Float.compare(a.z, b.z);
			}
		};

		public synchronized void addSprite(Renderable r) {
			if (!mSprites.contains(r))
				mSprites.add(r);
		}

		public synchronized void removeSprite(Renderable r) {
			mSprites.remove(r);
		}

		/** Replaces the whole draw list; a sprite listed twice is kept once. */
		public synchronized void newSpriteList(ArrayList<Renderable> list) {
			ArrayList<Renderable> l = new ArrayList<Renderable>();
			for (Renderable r : list)
				if (r != null && !l.contains(r))
					l.add(r);
			mSprites = l;
		}

		/** The sprites in drawing order, lowest z first. */
		public synchronized ArrayList<Renderable> getSprites() {
			ArrayList<Renderable> l = new ArrayList<Renderable>(mSprites);
			Collections.sort(l, BY_Z);
			return l;
		}

		public void drawFrame(Canvas c) {
			for (Renderable r : getSprites())
				if (r.mVisible)
					r.draw(c);
		}
	}

	protected Renderer mRenderer;

	public CanvasSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRenderer(Renderer r) {
		mRenderer = r;
	}

	/** Asks for a redraw; callable from any thread. */
	public void requestRender() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mRenderer != null)
			mRenderer.drawFrame(canvas);
	}
}
