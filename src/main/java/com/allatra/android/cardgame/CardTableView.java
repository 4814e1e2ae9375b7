package com.allatra.android.cardgame;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.allatra.card.Card;
import com.allatra.common.game.GameModel;
import com.allatra.gameengine.GameView;
import com.allatra.graphicsengine.CanvasSurfaceView;
import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.ScreenDensity;
import com.allatra.graphicsengine.Translator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A card table for four seats. Screen seats count from the local player: "p0" at the bottom, "p1"
 * on the left, "p2" at the top and "p3" on the right; mLocationMap holds their places, worked out
 * for the view's size (portrait or landscape, phone or tablet). The local hand is a row of cards
 * along the bottom. A tap on a clickable sprite clicks it; a clickable card dragged onto a drop
 * target is dropped there, and goes back to its place when dropped anywhere else.
 */
public class CardTableView extends GameView {

	/** A screen seat's places, in pixels. */
	public static class PlayerInfo {
		/** The name box's top left; at seat 3 x is its right edge. */
		public float x, y;
		/** Where the seat's card of a trick lies (the card's top left) and its angle there. */
		public float trickX, trickY;
		public float trickAngle;
		/** Added to a trick card's place to carry a won trick off toward this seat. */
		public float awardX, awardY;
		/** Drop of the name box below y, in dp. */
		public float topOffset;
	}

	static final int DEFAULT_BACKGROUND = Color.rgb(0x0b, 0x66, 0x23);

	public boolean isTablet;
	public Map<String, PlayerInfo> mLocationMap = new HashMap<String, PlayerInfo>();
	public Map<Integer, CardSprite> cardToSprite = new HashMap<Integer, CardSprite>();
	/** Player id to its name box. */
	public Map<String, CardPlayerSprite> playerSpriteMap = new HashMap<String, CardPlayerSprite>();
	/** Made when the view first has a size; null before. */
	public CanvasSurfaceView.Renderer spriteRenderer;
	public Renderable mBackgroundSprite;
	/** Gets the clicks of the cards (and of the sprites it is set on). */
	public Renderable.ClickListener mClickListener;
	/** Trick cards lie upright rather than turned toward their player. */
	public boolean upRight;
	/** Multiplies the length of the moves: below 1 is faster. */
	public float mSpeed = 1;
	public float mTrickScale = 1;
	/** Height of the ad banner, which covers the bottom of the table. */
	public int adHeight;
	public int viewWidth;
	public int viewHeight;
	public int trickCenterX;
	public int trickCenterY;
	/** Pixels by which the hand's cards overlap; 0 fits the hand to the width. */
	public int overlap;

	int handTop;
	int mBackgroundColour = DEFAULT_BACKGROUND;
	public ChatSprite mChatSprite = new ChatSprite();
	final Handler mHandler = new Handler(Looper.getMainLooper());

	Renderable mTouched;
	Renderable mDropOver;
	boolean mDragging;
	float mDownX, mDownY, mStartX, mStartY, mStartZ;

	final Renderable.ClickListener mCardClick = new Renderable.ClickListener() {
		@Override
		public void onClick(Renderable r) {
			if (mClickListener != null)
				mClickListener.onClick(r);
			else
				handleClick(r);
		}
	};

	final SharedPreferences.OnSharedPreferenceChangeListener mSettings = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			if ("speed_preference".equals(key) || "background".equals(key) || "cardAppearence".equals(key)) {
				readSettings(prefs);
				requestRender();
			}
		}
	};

	final Runnable mHideChat = new Runnable() {
		@Override
		public void run() {
			if (spriteRenderer != null)
				spriteRenderer.removeSprite(mChatSprite);
			requestRender();
		}
	};

	public CardTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		isTablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
		for (int i = 0; i < 4; i++)
			mLocationMap.put("p" + i, new PlayerInfo());

		mBackgroundSprite = new Renderable() {
			@Override
			public void draw(Canvas c) {
				c.drawColor(mBackgroundColour);
			}
		};
		mBackgroundSprite.z = -1000000;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		upRight = prefs.getBoolean("upRightTrickCards", false);
		readSettings(prefs);
		prefs.registerOnSharedPreferenceChangeListener(mSettings);
		sizeCards(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
	}

	/** Game speed, table colour (a colour name or #rrggbb) and card faces. */
	void readSettings(SharedPreferences prefs) {
		try {
			mSpeed = Float.parseFloat(prefs.getString("speed_preference", "1.0"));
		} catch (NumberFormatException e) {
			mSpeed = 1;
		}
		try {
			mBackgroundColour = Color.parseColor(prefs.getString("background", "#0b6623"));
		} catch (IllegalArgumentException e) {
			mBackgroundColour = DEFAULT_BACKGROUND;
		}
		CardBitmapFactory.readAppearance(getContext());
	}

	void sizeCards(int w, int h) {
		// five or six cards fit across the narrower side, and a card is at most a fifth of the height
		int cw = (int) Math.min(Math.min(w, h) / (isTablet ? 7f : 5.5f), h / (5 * 1.4f));
		CardBitmapFactory.setCardSize(cw, (int) (cw * 1.4f));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w <= 0 || h <= 0)
			return;
		if (spriteRenderer == null) {
			spriteRenderer = new CanvasSurfaceView.Renderer();
			spriteRenderer.addSprite(mBackgroundSprite);
			setRenderer(spriteRenderer);
		}
		layoutPosition();
		postUpdateBoard();
	}

	/** Works out the card size and the seats' places for the view's size. */
	public void layoutPosition() {
		int w = getWidth();
		int h = getHeight() - adHeight;
		if (w <= 0 || h <= 0)
			return;
		viewWidth = w;
		viewHeight = h;
		sizeCards(w, h);
		int cw = CardBitmapFactory.cardWidth;
		int ch = CardBitmapFactory.cardHeight;
		float s = ScreenDensity.Scale;
		float m = 4 * s;
		float ph = getPlayerSpriteHeight();
		float boxWidth = (isTablet ? 120 : 85) * s;
		// the top strip is left to the game's score banner
		float banner = (w / s > 550 ? 80 : 50) * s;

		PlayerInfo p0 = mLocationMap.get("p0");
		PlayerInfo p1 = mLocationMap.get("p1");
		PlayerInfo p2 = mLocationMap.get("p2");
		PlayerInfo p3 = mLocationMap.get("p3");

		handTop = (int) (h - ch - m);
		float bottom;
		p0.x = m;
		p2.x = w / 2f - boxWidth / 2;
		if (w < h) {
			// portrait: the local name box sits above the hand, the top one below the banner
			p0.y = handTop - ph - m;
			p2.y = banner + m;
			bottom = p0.y;
		} else {
			// landscape: the local name box sits beside the hand, the top one at the top
			p0.y = h - ph - m;
			p2.y = m;
			bottom = handTop;
		}
		float top = p2.y + ph + ch * 0.35f;
		trickCenterX = w / 2;
		trickCenterY = (int) ((top + bottom) / 2);

		p1.x = m;
		p1.y = trickCenterY - ph;
		p3.x = w - m;
		p3.y = p1.y;

		mTrickScale = Math.max(0.5f, Math.min(1f, (bottom - top) / (ch * 1.7f)));
		float dy = ch * 0.35f * mTrickScale;
		float dx = (cw + ch) * 0.45f * mTrickScale;
		float cx = trickCenterX - cw / 2f;
		float cy = trickCenterY - ch / 2f;
		setTrick(p0, cx, cy + dy, 0, 0, h);
		setTrick(p1, cx - dx, cy, 90, -w, 0);
		setTrick(p2, cx, cy - dy, 180, 0, -h);
		setTrick(p3, cx + dx, cy, -90, w, 0);

		for (CardSprite cs : cardToSprite.values()) {
			cs.mWidth = cw;
			cs.mHeight = ch;
		}
	}

	static void setTrick(PlayerInfo p, float x, float y, float angle, float awardX, float awardY) {
		p.trickX = x;
		p.trickY = y;
		p.trickAngle = angle;
		p.awardX = awardX;
		p.awardY = awardY;
		p.topOffset = 0;
	}

	/** Lays out the table again and redraws the board, on the main thread. */
	public void postUpdateBoard() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				layoutPosition();
				updateBoard();
			}
		});
	}

	@Override
	public void updateAdSize() {
		postUpdateBoard();
	}

	/** The top of the local hand's row. */
	public int getCardHeight() {
		return handTop;
	}

	public int getPlayerSpriteHeight() {
		return (int) (40 * ScreenDensity.Scale);
	}

	public CardSprite createCardSprite(int card, int x, int y) {
		CardSprite cs = new CardSprite(card, x, y);
		cs.setOnClickListener(mCardClick);
		return cs;
	}

	/**
	 * Lays the local player's cards in a row along the bottom, centred, row rows above the
	 * bottom one, sorted by sortCards, and adds them to r. With animate they slide to their
	 * places.
	 */
	public void layoutPlayerCards(ArrayList<Renderable> r, long cards, boolean animate, int scale, int row, int overlap) {
		updatePlayerIndex();
		int cw = CardBitmapFactory.cardWidth;
		int ch = CardBitmapFactory.cardHeight;
		ArrayList<CardSprite> hand = new ArrayList<CardSprite>();
		for (int card = 0; card < 64; card++) {
			if (!Card.hasCard(cards, card))
				continue;
			CardSprite cs = cardToSprite.get(card);
			if (cs == null) {
				cs = createCardSprite(card, (getWidth() - cw) / 2, getHeight() / 3);
				cardToSprite.put(card, cs);
			}
			cs.playerIndex = playerIndex;
			cs.hidden = false;
			cs.mVisible = true;
			cs.mScale = scale;
			hand.add(cs);
			r.add(cs);
		}
		sortCards(hand, model);
		int n = hand.size();
		if (n == 0)
			return;
		float m = 4 * ScreenDensity.Scale;
		float width = cw * scale;
		float step = overlap > 0 ? width - overlap : width + 2 * ScreenDensity.Scale;
		if (n > 1 && (n - 1) * step + width > getWidth() - 2 * m)
			step = (getWidth() - 2 * m - width) / (n - 1);
		float left = (getWidth() - ((n - 1) * step + width)) / 2;
		for (int i = 0; i < n; i++) {
			CardSprite cs = hand.get(i);
			// sprites scale about their centre
			float tx = left + i * step + (width - cw) / 2;
			float ty = handTop - row * ch * scale;
			if (cs.mState == CardSprite.SUGGESTED)
				ty -= ch / 5f;
			cs.z = 200 + i;
			if (cs.x != tx || cs.y != ty || cs.angle != 0) {
				if (animate)
					moveTo(cs, tx, ty, cs.z, 0, 0);
				else {
					mCardMover.cancelAnimation(cs);
					cs.x = tx;
					cs.y = ty;
					cs.angle = 0;
				}
			}
		}
	}

	/** By card id, highest first; a game sorts its own way. */
	protected void sortCards(List<CardSprite> cards, GameModel model) {
		Collections.sort(cards, new Comparator<CardSprite>() {
			@Override
			public int compare(CardSprite a, CardSprite b) {
				return b.cardValue - a.cardValue;
			}
		});
	}

	/**
	 * With enable, the cards of hand that are in legal become clickable and the others are greyed,
	 * and a card in suggested is raised; without it every card of hand is plain and not clickable.
	 */
	public void toggleCards(long hand, long legal, boolean enable, long suggested) {
		int ch = CardBitmapFactory.cardHeight;
		for (int card = 0; card < 64; card++) {
			CardSprite cs = cardToSprite.get(card);
			if (cs == null || !Card.hasCard(hand, card))
				continue;
			boolean playable = enable && Card.hasCard(legal, card);
			cs.mClickable = playable;
			int state = CardSprite.NORMAL;
			if (enable && !playable)
				state = CardSprite.DISABLED;
			else if (playable && Card.hasCard(suggested, card))
				state = CardSprite.SUGGESTED;
			// a card still sliding into the hand gets its height at the next layout
			if (!mCardMover.animated(cs)) {
				if (cs.mState == CardSprite.SUGGESTED && state != CardSprite.SUGGESTED)
					cs.y += ch / 5f;
				else if (cs.mState != CardSprite.SUGGESTED && state == CardSprite.SUGGESTED)
					cs.y -= ch / 5f;
			}
			cs.mState = state;
		}
		requestRender();
	}

	/** Moves s to (x, y) and angle over 300 ms times mSpeed, starting after delay ms. */
	public void moveTo(Renderable s, float x, float y, float z, float angle, long delay) {
		moveTo(s, x, y, z, angle, delay, (long) (300 * mSpeed));
	}

	/** Shows s at depth z now, and moves it to (x, y) and angle over duration ms after delay ms. */
	public void moveTo(Renderable s, float x, float y, float z, float angle, long delay, long duration) {
		s.z = z;
		s.mVisible = true;
		mCardMover.add(new Translator(s, s.x, s.y, s.angle, s.mScale, x, y, angle, s.mScale,
				SystemClock.uptimeMillis() + delay, duration));
	}

	/** Forgets every card and name box; only the background is left to draw. */
	public void clearSprites() {
		for (CardSprite cs : cardToSprite.values())
			mCardMover.cancelAnimation(cs);
		cardToSprite.clear();
		playerSpriteMap.clear();
		if (spriteRenderer != null) {
			ArrayList<Renderable> r = new ArrayList<Renderable>();
			r.add(mBackgroundSprite);
			spriteRenderer.newSpriteList(r);
		}
		requestRender();
	}

	@Override
	public void freeResources() {
		super.freeResources();
		PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(mSettings);
	}

	/** Shows the line in a bubble by the speaker's name box for five seconds. */
	@Override
	public void updateChat(final String name, final String text) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (spriteRenderer == null)
					return;
				mChatSprite.SetChatString(name + ": " + text);
				mChatSprite.x = 4 * ScreenDensity.Scale;
				mChatSprite.y = trickCenterY;
				mChatSprite.rightBased = false;
				for (CardPlayerSprite ps : playerSpriteMap.values()) {
					if (name != null && name.equals(ps.name)) {
						mChatSprite.rightBased = ps.seatNum == 3;
						mChatSprite.x = mChatSprite.rightBased ? ps.mDst.left : ps.mDst.right;
						mChatSprite.y = ps.mDst.top;
					}
				}
				mChatSprite.z = 9500;
				mChatSprite.mVisible = true;
				spriteRenderer.addSprite(mChatSprite);
				requestRender();
				mHandler.removeCallbacks(mHideChat);
				mHandler.postDelayed(mHideChat, 5000);
			}
		});
	}

	/** Hooks for a game's table. */
	protected void updateProgress() {
	}

	protected void updateDealerSprite(List<Renderable> r, int dealerIndex, int current, int index) {
	}

	protected void handleClick(Renderable r) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (spriteRenderer == null)
			return false;
		float px = e.getX();
		float py = e.getY();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mTouched = null;
			mDragging = false;
			mDropOver = null;
			ArrayList<Renderable> l = spriteRenderer.getSprites();
			// the topmost clickable sprite under the finger; a card that is not clickable covers
			// the ones below it
			for (int i = l.size() - 1; i >= 0; i--) {
				Renderable s = l.get(i);
				if (s.mVisible && (s.mClickable || s instanceof CardSprite) && s.contains(px, py)) {
					mTouched = s;
					break;
				}
			}
			if (mTouched == null || !mTouched.mClickable) {
				mTouched = null;
				return false;
			}
			mDownX = px;
			mDownY = py;
			mStartX = mTouched.x;
			mStartY = mTouched.y;
			mStartZ = mTouched.z;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mTouched == null)
				return false;
			if (!mDragging && mTouched instanceof CardSprite
					&& Math.hypot(px - mDownX, py - mDownY) > 10 * ScreenDensity.Scale) {
				mDragging = true;
				mCardMover.cancelAnimation(mTouched);
				mTouched.z = 500000;
			}
			if (mDragging) {
				mTouched.x = mStartX + px - mDownX;
				mTouched.y = mStartY + py - mDownY;
				Renderable over = dropTargetAt(px, py);
				if (over != mDropOver) {
					if (mDropOver != null)
						mDropOver.dropLeave();
					if (over != null)
						over.dropEnter();
					mDropOver = over;
				}
				requestRender();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mTouched == null)
				return false;
			Renderable s = mTouched;
			mTouched = null;
			if (!mDragging) {
				if (e.getActionMasked() == MotionEvent.ACTION_UP)
					s.performClick();
				return true;
			}
			mDragging = false;
			s.z = mStartZ;
			Renderable over = mDropOver;
			mDropOver = null;
			boolean taken = false;
			if (over != null) {
				if (e.getActionMasked() == MotionEvent.ACTION_UP)
					taken = over.receiveDrop(s);
				if (!taken)
					over.dropLeave();
			}
			if (!taken)
				moveTo(s, mStartX, mStartY, mStartZ, s.angle, 0);
			requestRender();
			return true;
		}
		return false;
	}

	Renderable dropTargetAt(float px, float py) {
		ArrayList<Renderable> l = spriteRenderer.getSprites();
		for (int i = l.size() - 1; i >= 0; i--) {
			Renderable s = l.get(i);
			if (s.mVisible && s.dropTarget && s.contains(px, py))
				return s;
		}
		return null;
	}
}
