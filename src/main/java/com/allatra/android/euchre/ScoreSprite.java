/*
 * Draws a small translucent scoreboard box whose text size and column widths scale with its
 * height. updateScore copies the local team's score into score[0] and the other team's into
 * score[1] and switches numPlayers to 2. draw prints rows only once that has happened, so before
 * the first non-null update it shows just the empty box.
 */
package com.allatra.android.euchre;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.allatra.euchre.EuchreGameModel;
import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.ScreenDensity;

public class ScoreSprite extends Renderable {

	private Paint mTextPaint = new Paint();

	// the local player; its team is playerIndex % 2
	public int playerIndex;	
	int numPlayers = 4;

	String[] score = {"", "", "", "", ""};
	String[] bags = {"", "", "", ""};
	int colWidth = 40;
	int base = 55;

	public ScoreSprite(Context c, boolean tab) {
		mTextPaint.setTextSize(14 * ScreenDensity.Scale);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTypeface(Typeface.SANS_SERIF);
		mTextPaint.setColor(Color.WHITE);
		background.setColor(Color.BLACK);
		// setAlpha comes after setColor because setColor replaces all four channels, including
		// alpha.
		background.setAlpha(128);
		background.setAntiAlias(true);
		isTablet = tab;
	}

	/**
	 * The local x shadows the sprite's x, so this.x supplies the left edge; columns of colWidth
	 * start at base, base+colWidth, base+2*colWidth and base+3*colWidth.
	 */
	void drawRow(Canvas c, String name, String score, String bags, String score2, String bags2, float yOffset) {
		float y = yOffset;
		// right align the player names
		int txtWidth = (int)mTextPaint.measureText(name);
		c.drawText(name, x + base*ScreenDensity.Scale - txtWidth - 4 * ScreenDensity.Scale, y, mTextPaint);

		// center the other columns
		txtWidth = (int)mTextPaint.measureText(score);
		c.drawText(score, x + base*ScreenDensity.Scale + (colWidth * ScreenDensity.Scale - txtWidth) / 2, y, mTextPaint);

		int x = base+colWidth;
		txtWidth = (int)mTextPaint.measureText(bags);
		c.drawText(bags, this.x + x*ScreenDensity.Scale+ (colWidth * ScreenDensity.Scale - txtWidth) / 2, y, mTextPaint);

		x += colWidth;
		txtWidth = (int)mTextPaint.measureText(score2);
		c.drawText(score2, this.x + x*ScreenDensity.Scale+ (colWidth * ScreenDensity.Scale - txtWidth) / 2, y, mTextPaint);

		x += colWidth;
		txtWidth = (int)mTextPaint.measureText(bags2);
		c.drawText(bags2, this.x + x*ScreenDensity.Scale + (colWidth * ScreenDensity.Scale - txtWidth) / 2, y, mTextPaint);
	}
	
	private Paint background = new Paint();
	
	boolean isTablet;
	private RectF mDst = new RectF();
	@Override
	public void draw(Canvas c) {

		base = 55;
		
		// Example at Scale 1 with mHeight 54: text size 14, base 40, colWidth 38, width (40 + 76 +
		// 2) = 118, and dy (54 - 4) / 3 = 16.
		int textSize = (int) (mHeight / 3.0f - 4 * ScreenDensity.Scale);
		mTextPaint.setTextSize(textSize);

		// row spacing
		int dy = (int) ((mHeight - 4 * ScreenDensity.Scale) / 3);
		
		base = (int) (40 * (textSize / (14*ScreenDensity.Scale)));
		colWidth = (int) (38 * (textSize / (14*ScreenDensity.Scale)));
		
		mWidth = (base + colWidth * 2 + 2)*ScreenDensity.Scale;
		mDst.left = (int) (x);
		mDst.right = (int) (x+mWidth);
		mDst.top = (int) (y);
		mDst.bottom = (int) (y + mHeight);
		
		c.drawRoundRect(mDst, 2 * ScreenDensity.Scale, 2 * ScreenDensity.Scale, background);

		
		if (numPlayers == 2) {
			// Rows are placed by their text baselines at y + dy, y + 2*dy and y + 3*dy.
			drawRow(c, "", "Score", "", "", "", y + dy);
			drawRow(c, "N/S", score[0], bags[0], score[2], bags[2], y + 2 * dy);
			drawRow(c, "E/W", score[1], bags[1], score[3], bags[3], y + 3 * dy);
		}
	}


	public void updateScore(EuchreGameModel model) {
		if (model != null) {
			numPlayers = 2;
			int p = playerIndex % 2;
			score[0] = model.scores[p] + "";
			score[1] = model.scores[(p+1)%2] + "";

		}
	}
	
}
