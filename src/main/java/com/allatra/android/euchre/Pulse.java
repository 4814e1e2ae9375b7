/*
 * Moves a renderable like any Translator, but also removes it from the given renderer once the
 * animation is done, so a one-shot effect does not stay on screen.
 */
package com.allatra.android.euchre;

import com.allatra.graphicsengine.CanvasSurfaceView;
import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.Translator;

public class Pulse  extends Translator {
	CanvasSurfaceView.Renderer mRender;
	public Pulse(Renderable s,
			float startX, float startY, float startAngle,
			float startScale,
			float endX, float endY, float endAngle,
			float endScale,
			long startTime, long duration,
			CanvasSurfaceView.Renderer render) {
		super(s, startX, startY, startAngle, startScale, endX, endY, endAngle, endScale, startTime, duration);
		mRender = render;
	}

	// removes the sprite from the renderer once the animation has finished
	@Override
	public void increment(long now) {
		// super.increment runs first so that isDone is checked after this step's update. The
		// sprite removed is the base class's r.
		super.increment(now);
		if(isDone())
		{
			mRender.removeSprite(r);	
		}
	}
}
