package com.allatra.android.cardgame;

import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;

import com.allatra.graphicsengine.ImageSprite;

/**
 * A card on the table: its face from CardBitmapFactory, or the back while hidden.
 */
public class CardSprite extends ImageSprite {

	/** mState values. */
	public static final int NORMAL = 0;
	/** Not playable now: drawn greyed. */
	public static final int DISABLED = 1;
	/** The suggested card: raised above the hand. */
	public static final int SUGGESTED = 2;

	static final ColorMatrixColorFilter GREY;
	static {
		ColorMatrix m = new ColorMatrix();
		m.setScale(0.6f, 0.6f, 0.6f, 1f);
		GREY = new ColorMatrixColorFilter(m);
	}

	public int cardValue;
	public boolean hidden;
	/** The seat that holds the card; -2 when no one does. */
	public int playerIndex = -2;
	public int mState = NORMAL;

	public CardSprite(int card, int x, int y) {
		super(null, new Rect(x, y, x + CardBitmapFactory.cardWidth, y + CardBitmapFactory.cardHeight), null);
		cardValue = card;
	}

	public int getCardValue() {
		return cardValue;
	}

	@Override
	public void draw(Canvas c) {
		mBitmap = hidden ? CardBitmapFactory.getBack() : CardBitmapFactory.getCard(cardValue);
		mPaint.setColorFilter(!hidden && mState == DISABLED ? GREY : null);
		super.draw(c);
	}
}
