package com.allatra.android.cardgame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.preference.PreferenceManager;

import com.caverock.androidsvg.SVG;
import com.larvalabs.svgandroid.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Card pictures, drawn by code at the current card size: a white rounded card with its rank and
 * suit symbol, red and black, and a plain back. The "cardAppearence" setting (GameSettings) picks
 * the face: "0" Traditional, rank and suit in the corner and a suit mark in the centre; "1"
 * Simplified, the corner marks only; "2" Four Color, the traditional face in four colours (spades
 * black, diamonds blue, clubs green, hearts red); "6" Traditional-Large, a large rank with the suit
 * under it and the traditional centre mark; "4" Large, a large rank with the suit beside it and a large centre mark;
 * "5" Large - 4 Color, the large face in four colours; "7" Large-Inverse, the large face in light
 * marks on a dark card. The centre mark sits low and right, clear of the corner marks.
 * Pictures are made when first asked for and made again after the size or the setting changes.
 */
public class CardBitmapFactory {

	public static int cardWidth = 50;
	public static int cardHeight = 70;

	static final String[] RANKS = { "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A" };
	static final String[] SUITS = { "\u2660", "\u2666", "\u2663", "\u2665" };
	static final int[] TWO_COLOURS = { Color.BLACK, Color.RED, Color.BLACK, Color.RED };
	static final int[] FOUR_COLOURS = { Color.BLACK, Color.BLUE, Color.rgb(0, 128, 0), Color.RED };
	static final int[] LIGHT_COLOURS = { Color.WHITE, Color.rgb(255, 120, 120), Color.WHITE, Color.rgb(255, 120, 120) };

	static Bitmap[] faces = new Bitmap[64];
	static Bitmap back;
	static String appearance = "0";

	/** Sets the card size in pixels; the pictures of the old size are dropped. */
	public static synchronized void setCardSize(int w, int h) {
		if (w != cardWidth || h != cardHeight) {
			cardWidth = w;
			cardHeight = h;
			faces = new Bitmap[64];
			back = null;
		}
	}

	/** Reads the "cardAppearence" setting. */
	public static synchronized void readAppearance(Context context) {
		String a = PreferenceManager.getDefaultSharedPreferences(context).getString("cardAppearence", "0");
		if (!a.equals(appearance)) {
			appearance = a;
			faces = new Bitmap[64];
		}
	}

	public static synchronized Bitmap getCard(int card) {
		if (faces[card] == null)
			faces[card] = drawFace(card);
		return faces[card];
	}

	public static synchronized Bitmap getBack() {
		if (back == null) {
			back = Bitmap.createBitmap(cardWidth, cardHeight, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(back);
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			float r = cardWidth / 10f;
			p.setColor(Color.WHITE);
			c.drawRoundRect(new RectF(0, 0, cardWidth, cardHeight), r, r, p);
			p.setColor(Color.rgb(30, 60, 150));
			float m = cardWidth / 14f;
			c.drawRoundRect(new RectF(m, m, cardWidth - m, cardHeight - m), r / 2, r / 2, p);
		}
		return back;
	}

	static Bitmap drawFace(int card) {
		int suit = card >> 4;
		int value = card & 15;
		boolean inverse = appearance.equals("7");
		boolean bigCentre = inverse || appearance.equals("4") || appearance.equals("5");
		boolean large = bigCentre || appearance.equals("6");
		boolean four = appearance.equals("2") || appearance.equals("5");
		Bitmap b = Bitmap.createBitmap(cardWidth, cardHeight, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		float r = cardWidth / 10f;
		RectF box = new RectF(0, 0, cardWidth, cardHeight);
		p.setColor(inverse ? Color.rgb(30, 30, 40) : Color.WHITE);
		c.drawRoundRect(box, r, r, p);
		p.setStyle(Paint.Style.STROKE);
		p.setColor(Color.GRAY);
		box.inset(0.5f, 0.5f);
		c.drawRoundRect(box, r, r, p);

		p.setStyle(Paint.Style.FILL);
		p.setColor((inverse ? LIGHT_COLOURS : four ? FOUR_COLOURS : TWO_COLOURS)[suit]);
		p.setFakeBoldText(true);
		String rank = value < RANKS.length ? RANKS[value] : "?";
		float big = cardWidth * (large ? 0.42f : 0.3f);
		float small = cardWidth * 0.3f;
		float m = cardWidth * 0.08f;
		float y = m + big * 0.8f;
		p.setTextSize(big);
		float x = bigCentre ? m + p.measureText(rank) : m;
		c.drawText(rank, m, y, p);
		p.setTextSize(small);
		c.drawText(SUITS[suit], x, bigCentre ? y : y + small, p);
		if (appearance.equals("1"))
			return b;
		// the centre mark sits in the bottom right corner, its glyph's right and bottom edges inset
		float size = cardWidth * (bigCentre ? 0.75f : 0.6f);
		p.setTextSize(size);
		p.setTextAlign(Paint.Align.CENTER);
		c.drawText(SUITS[suit], cardWidth * 0.94f - size * 0.47f, cardHeight - cardWidth * 0.06f - size * 0.11f, p);
		return b;
	}

	/**
	 * Renders an SVG asset into a w by h bitmap, its view box stretched over the bitmap.
	 */
	public static Bitmap loadSVGFile(Context context, String asset, int w, int h) throws IOException, SVGParseException {
		SVG svg;
		InputStream in = context.getAssets().open(asset);
		try {
			svg = SVG.getFromInputStream(in);
		} catch (com.caverock.androidsvg.SVGParseException e) {
			throw new SVGParseException(asset + ": " + e.getMessage(), e);
		} finally {
			in.close();
		}
		if (svg.getDocumentViewBox() == null && svg.getDocumentWidth() > 0 && svg.getDocumentHeight() > 0)
			svg.setDocumentViewBox(0, 0, svg.getDocumentWidth(), svg.getDocumentHeight());
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		svg.renderToCanvas(new Canvas(b), new RectF(0, 0, w, h));
		return b;
	}
}
