package com.allatra.graphicsengine;

/**
 * Moves, turns and scales a sprite in a straight line from its start values to its end values
 * over duration milliseconds from startTime (SystemClock.uptimeMillis time). Before startTime the
 * sprite is left alone.
 */
public class Translator {

	public Renderable r;

	float startX, startY, startAngle, startScale;
	float endX, endY, endAngle, endScale;
	long startTime, duration;
	boolean done;

	public Translator(Renderable s,
			float startX, float startY, float startAngle,
			float startScale,
			float endX, float endY, float endAngle,
			float endScale,
			long startTime, long duration) {
		r = s;
		this.startX = startX;
		this.startY = startY;
		this.startAngle = startAngle;
		this.startScale = startScale;
		this.endX = endX;
		this.endY = endY;
		this.endAngle = endAngle;
		this.endScale = endScale;
		this.startTime = startTime;
		this.duration = duration;
	}

	/** Puts the sprite where it is at time now; at or after the end it is done. */
	public void increment(long now) {
		if (done || now < startTime)
			return;
		float t = duration <= 0 ? 1 : (now - startTime) / (float) duration;
		if (t >= 1) {
			t = 1;
			done = true;
		}
		r.x = startX + (endX - startX) * t;
		r.y = startY + (endY - startY) * t;
		r.angle = startAngle + (endAngle - startAngle) * t;
		r.mScale = startScale + (endScale - startScale) * t;
	}

	public boolean isDone() {
		return done;
	}
}
