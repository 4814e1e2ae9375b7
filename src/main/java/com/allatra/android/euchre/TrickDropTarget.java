/*
 * Draws a 100-unit square outline that the engine treats as a drop target, marked by the inherited
 * dropTarget flag. Drag enter and leave toggle doDrop, which draw checks before play, so the
 * yellow hover outline wins over the green play outline, which wins over the light gray default.
 */
package com.allatra.android.euchre;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;

import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.ScreenDensity;

public class TrickDropTarget extends Renderable {

	RectF bounds = new RectF();
	
	boolean play = false;
	
	Paint paint = new Paint();
	Paint dropPaint;
	Paint playPaint;
	
	
	public TrickDropTarget() {
		paint.setColor(Color.LTGRAY);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(2.0f*ScreenDensity.Scale);
		
		dropPaint = new Paint();
		dropPaint.setColor(Color.YELLOW);
		dropPaint.setStyle(Style.STROKE);
		dropPaint.setStrokeWidth(4.0f*ScreenDensity.Scale);

		playPaint = new Paint();
		playPaint.setColor(Color.GREEN);
		playPaint.setStyle(Style.STROKE);
		playPaint.setStrokeWidth(3.0f*ScreenDensity.Scale);

		mWidth = 100*ScreenDensity.Scale;
		mHeight = 100*ScreenDensity.Scale;

		
		dropTarget = true;
	}

	@Override
	public void draw(Canvas c) {
		bounds.left = x;
		bounds.top = y;
		bounds.right = x+mWidth;
		bounds.bottom = y+mHeight;
		if(doDrop) 
			c.drawRect(bounds, dropPaint);
		else if(play) 
			c.drawRect(bounds, playPaint);
		else 
			c.drawRect(bounds, paint);
	}

	boolean doDrop;
	
	public void dropEnter() {
		doDrop = true;
	}
		
	@Override
	public void dropLeave() {
		doDrop = false;
	}

	@Override
	public boolean receiveDrop(Renderable source) {
		doDrop = false;
		// The dropped item is handled through its own click action, and the drop is always
		// reported as accepted after the highlight is cleared.
		source.performClick();
		return true;
	}

}
