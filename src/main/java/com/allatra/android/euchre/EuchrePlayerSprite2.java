/*
 * Draws a player's label for Euchre. getLine1 and getLine2 give the bid and trick text, bids 14
 * and 0 use the nilBid paint, and drawLine1 draws one filled circle per trick taken.
 */
package com.allatra.android.euchre;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.allatra.android.cardgame.CardPlayerSprite;

public class EuchrePlayerSprite2 extends CardPlayerSprite {

	public EuchrePlayerSprite2(Context context) {
		super(context);
	}

	@Override
	public Paint getLine1Paint()
	{
		return  bid == 14 ? nilBid : bid == 0 ? nilBid : text; 
	}
	public String getLine1() {
		String s = "-";
		// Negative bids fall through to "-", so a bid of -1 shows "B: -".
		if (bid == 14) {
			s = "BlN";
		} else if (bid == 0) {
			s = "nil";
		} else if (bid > 0) {
			s = Integer.toString(bid);
		}
		return "B: " + s;
	}
	public String getLine2() {
		return "T: " + tricks;
	}
	public float getMaxTextWidth()
	{
		return text.measureText("B:   bnil");
	}
	

	public void drawLine2(Canvas c,float x, float y) {
		
	}

	public void drawLine1(Canvas c,float x, float y) {

		int p = 4;
		if(isTablet) 
		{
			p = 6;
		}
		x = mDst.left;
			
		
		// one pip per trick taken
		for(int i = 0; i < tricks; ++i)
		{
			// Circles have radius p*mScale and are spaced 2p+1 units apart, with the first centred
			// p+1 in from mDst.left, which replaces the x argument. With p 4 and scale 1, the
			// centres are 5, 14 and 23 px right of the edge, leaving a 1 px gap between circles.
			float x2 = x + ((p+1) + (p * 2 + 1) *  i) * mScale;
			c.drawCircle(x2, y + p*mScale, p*mScale,  text);
		}
	}
}
