/*
 * Draws a semi-transparent end-of-round panel: a header, who made or euchred the bid and for how
 * many points, the game result or running score, and a tap prompt. Outside code sets declarer,
 * team0, ptsEarned, winner and mFinalScore before draw; mFinalScore[0] is read as our team's
 * score. Each text block goes through centerSplitLine, whose translations accumulate, so draw
 * wraps them in save and restore.
 */
package com.allatra.android.euchre;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.ScreenDensity;

public class RoundSummarySprite extends Renderable {
	
	TextPaint mHeaderTextPaint = new TextPaint();
	TextPaint mWonPaint = new TextPaint();
	TextPaint mLostPaint = new TextPaint();
	
	TextPaint mTextPaint = new TextPaint();
	TextPaint mBackgroundPaint = new TextPaint();
	
	RoundSummarySprite() {
		mTextPaint.setTextSize(20 * ScreenDensity.Scale);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTypeface(Typeface.SANS_SERIF);
		mTextPaint.setColor(Color.WHITE);
		
		mHeaderTextPaint.setTextSize(24 * ScreenDensity.Scale);
		mHeaderTextPaint.setAntiAlias(true);
		mHeaderTextPaint.setTypeface(Typeface.MONOSPACE);
		mHeaderTextPaint.setColor(Color.WHITE);
		
		mWonPaint.setTextSize(24 * ScreenDensity.Scale);
		mWonPaint.setAntiAlias(true);
		mWonPaint.setTypeface(Typeface.MONOSPACE);
		mWonPaint.setColor(Color.GREEN);

		mLostPaint.setTextSize(20 * ScreenDensity.Scale);
		mLostPaint.setAntiAlias(true);
		mLostPaint.setTypeface(Typeface.MONOSPACE);
		mLostPaint.setColor(Color.RED);
		
		mGreenPaint = new Paint();
		mGreenPaint.setARGB(255, 0, 200, 0);
		mGreenPaint.setStyle(Paint.Style.STROKE);
		mGreenPaint.setStrokeWidth(2.0f);
		
		mBackgroundPaint.setARGB(200, 0, 0, 0);
	}
	
	/**
	 * Names are right-aligned to end 4 units left of 60; the other values are centered in 40-unit
	 * columns starting at 70, 110, 150, 195, 235 and 275. Example at Scale 1: a 20-pixel tricks
	 * value starts at 70 + (40 - 20) / 2 = 80.
	 */
	void drawRow(Canvas c, String name, String tricks, String needed, String bid, String winLose, String pointsEarned, String score, int yOffset) {
		int y = yOffset;

		// right align the player names
		int txtWidth = (int)mTextPaint.measureText(name);
		c.drawText(name, (60*ScreenDensity.Scale - txtWidth - 4 * ScreenDensity.Scale), y, mTextPaint);

		// center the other columns
		int x = 70;
		txtWidth = (int)mTextPaint.measureText(tricks);
		c.drawText(tricks, (x*ScreenDensity.Scale + (40 * ScreenDensity.Scale - txtWidth) / 2), y, mTextPaint);

		x += 40;
		txtWidth = (int)mTextPaint.measureText(needed);
		c.drawText(needed, (x*ScreenDensity.Scale+ (40 * ScreenDensity.Scale - txtWidth) / 2), y, mTextPaint);

		x += 40;
		txtWidth = (int)mTextPaint.measureText(bid);
		c.drawText(bid, (x*ScreenDensity.Scale+ (40 * ScreenDensity.Scale - txtWidth) / 2), y, mTextPaint);

		x += 45;
		txtWidth = (int)mTextPaint.measureText(winLose);
		c.drawText(winLose, (x*ScreenDensity.Scale+ (40 * ScreenDensity.Scale - txtWidth) / 2), y, mTextPaint);

		x += 40;
		txtWidth = (int)mTextPaint.measureText(pointsEarned);
		c.drawText(pointsEarned, (x*ScreenDensity.Scale+ (40 * ScreenDensity.Scale - txtWidth) / 2), y, mTextPaint);

		x += 40;
		txtWidth = (int)mTextPaint.measureText(score);
		c.drawText(score, (x*ScreenDensity.Scale+ (40 * ScreenDensity.Scale - txtWidth) / 2), y, mTextPaint);
	}
	
	int declarer;
	int team0;
	int ptsEarned;
	boolean mPartner;
	

	int teamEarningPoints = 1;
	int[] mFinalScore = { 5, 5 };
	int winner = -1;
	
	public int[] lookup = new int[6];
	private Paint mGreenPaint;
	@Override
	public void draw(Canvas c) {
	    c.drawRect(x, y, x + mWidth, y + mHeight, mBackgroundPaint);
		c.save();
		centerSplitLine(c, "Game Summary", 0, (int)(45*ScreenDensity.Scale), (int)mWidth, mHeaderTextPaint);
		int dy = (int)(20 * ScreenDensity.Scale);
		int y = (int)(85*ScreenDensity.Scale);
		
		// work out which team earned the points this round
		teamEarningPoints = declarer % 2;
		// Declarer and team0 are reduced to team numbers in place; drawing again leaves
		// nonnegative values unchanged, since a value already below 2 stays the same.
		declarer = declarer %2;
		team0 = team0 %2;

		// negative points mean the declarers were euchred
		if(ptsEarned < 0) {
			// Example: declarer 3 and ptsEarned -2 make team 1 the declarers and team 0 the
			// earners, so with team0 0 the text reads "We euchred them." and "2 points for us."
			teamEarningPoints = (declarer+1) % 2;
		}

		String beat;
		String made;

		if (declarer == teamEarningPoints) {

			if(team0 == teamEarningPoints) {
				beat = "We made our bid";
				made = ptsEarned + " points for us";
			} else {
				beat = "They made their bid";
				made = ptsEarned + " points for them";
			}
		} else {
			if (team0 == teamEarningPoints) {
				beat = "We euchred them.";
				made = (ptsEarned*-1) + " points for us.";
			}
			else {
				beat = "They euchred us.";
				made = (ptsEarned*-1) + " points for them";
			}
		}
		
		// centerSplitLine leaves its translation on the canvas, so each later call's y is offset
		// from the previous call's origin; draw restores the canvas at its end.
		centerSplitLine(c, beat + "\n" + made, 0, y, (int)mWidth, mTextPaint);
		TextPaint p = mTextPaint;
		String score = "";
		
		// winner stays -1 until a team takes the game, so it falls through to the running-score
		// branches; a winner equal to team0 means our side won.
		if(winner == team0) {
			score = "We have won the game \nby a score of " + mFinalScore[0] + " - " + mFinalScore[1];
			p = mWonPaint;
		} else if(winner >= 0) {
			score = "They have won the game \nby a score "+ mFinalScore[1] + " - " + mFinalScore[0];
			p = mLostPaint;
		} else if (mFinalScore[0]>mFinalScore[1]) {
			score = "We lead " + mFinalScore[0] + " - " + mFinalScore[1];
		} else if (mFinalScore[0] == mFinalScore[1]) {
			score = "Game is tied at " + mFinalScore[team0];
		} else {
			score = "They lead " + mFinalScore[1] + " - " + mFinalScore[0];
		}
		// With Scale 1 and the translations adding up, the header sits 45 down, the result text at
		// 130 and this score at 255.
		y += 2*dy;
		centerSplitLine(c, score, 0, y, (int)mWidth, p);

		String msg = "Tap the screen\nto continue";
		// this.y is added on top of the accumulated translation, so at Scale 1 the prompt's top
		// lands 355 plus the sprite's y below the origin saved at the start.
		centerSplitLine(c, msg, 0, (int)(this.y + 5*dy), (int)mWidth, mHeaderTextPaint);
		// Undoes every translation made by centerSplitLine so later renderables draw from the
		// original origin.
		c.restore();
	}

	// draw (possibly multi-line) text centered within the given width, after translating the canvas by x, y
	void centerSplitLine(Canvas c, String line, int x, int y, int w, TextPaint style) {
		// The layout wraps to width w and centers each line; embedded newlines start new lines,
		// and includepad false leaves out extra font padding.
		StaticLayout sl = new StaticLayout(
				line, 
				style, 
				w, 
				Layout.Alignment.ALIGN_CENTER, 
				1.0f, 
				0.0f, 
				false);
		c.translate(x, y);
		sl.draw(c);
	}

}
