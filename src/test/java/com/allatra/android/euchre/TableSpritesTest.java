/*
 * Tests CardTableView's sprite layer directly, on a view laid out at 480 by 800 with sprites added
 * by hand. Advancing Robolectric's main looper drives the card mover through time. The tests cover
 * a Pulse that removes its sprite when it ends, touch hit-testing that respects z order, and
 * pending display actions that wait for moves and for the mover's wait flag. Taps are seen through
 * the listener that setUp installs, which records into clicked.
 */
package com.allatra.android.euchre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.allatra.android.cardgame.CardSprite;
import com.allatra.android.cardgame.CardTableView;
import com.allatra.card.Card;
import com.allatra.graphicsengine.DisplayAction;
import com.allatra.graphicsengine.Renderable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TableSpritesTest {

	CardTableView table;
	/**
	 * Holds, in order, each Renderable the table reports as clicked.
	 */
	List<Object> clicked = new ArrayList<Object>();

	@Before
	public void setUp() {
		table = new CardTableView(RuntimeEnvironment.getApplication(), null);
		// The view needs a size before sprites are placed and touches are hit-tested.
		table.layout(0, 0, 480, 800);
		idle(0);
		table.mClickListener = new Renderable.ClickListener() {
			@Override
			public void onClick(Renderable r) {
				clicked.add(r);
			}
		};
	}

	void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	CardSprite card(int card, int x, int y, int z, boolean clickable) {
		// z and clickability are set before the sprite joins the renderer, so hit-testing sees
		// them from the first touch.
		CardSprite cs = table.createCardSprite(card, x, y);
		cs.z = z;
		cs.mClickable = clickable;
		table.spriteRenderer.addSprite(cs);
		return cs;
	}

	void touch(int action, float x, float y) {
		// Down and up both use event times of 0, so a tap has no duration.
		table.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	@Test
	public void pulseRemovesItsSpriteFromTheRendererWhenDone() {
		CardSprite s = card(Card.make(3, 12), 0, 0, 10, false);
		table.mCardMover.add(new Pulse(s, 0, 0, 0, 1, 100, 50, 0, 2, SystemClock.uptimeMillis(), 200, table.spriteRenderer));

		// The pulse started at the current uptime; at 100 ms it is still running, and by 250 ms it
		// has ended, leaving the sprite at x 100 and scale 2 and removed from the renderer it was
		// given.
		idle(100);
		assertTrue(table.spriteRenderer.getSprites().contains(s));
		idle(150);
		assertFalse(table.spriteRenderer.getSprites().contains(s));
		assertEquals(100, s.x, 0.01);
		assertEquals(2, s.mScale, 0.01);
	}

	@Test
	public void aTapClicksTheTopmostClickableCardAndNotOneCoveredByAnotherCard() {
		CardSprite under = card(Card.make(0, 12), 100, 500, 200, true);
		// The covering card starts half a card width to the right at z 201, above the clickable
		// card at 200, and it is not clickable. A tap three quarters across therefore lands on it
		// and clicks nothing, while a tap 5 px in reaches only the card below.
		card(Card.make(0, 11), 100 + (int) under.mWidth / 2, 500, 201, false);

		tap(under.x + under.mWidth * 0.75f, under.y + 10);
		assertTrue(clicked.isEmpty());
		tap(under.x + 5, under.y + 10);
		assertEquals(1, clicked.size());
		assertTrue(clicked.get(0) == under);
	}

	@Test
	public void queuedStepsWaitForMovesAndForAWaitingMover() {
		final CardSprite cs = card(Card.make(2, 10), 0, 0, 200, false);
		final List<String> ran = new ArrayList<String>();
		// Step "a" must not run while this move is in progress: at 150 ms nothing has run, and
		// after 1150 ms "a" sees the sprite at x 100.
		table.moveTo(cs, 100, 0, 200, 0, 0, 300);
		table.mCardMover.addPending(new DisplayAction(new Runnable() {
			public void run() {
				ran.add("a at " + (int) cs.x);
				// Setting the mover's wait flag from inside "a" holds "b" in the queue until the
				// test clears the flag.
				table.mCardMover.setWait(true);
			}
		}, true, true, "a"));
		table.mCardMover.addPending(new DisplayAction(new Runnable() {
			public void run() {
				ran.add("b");
			}
		}, true, true, "b"));

		idle(150);
		assertTrue(ran.isEmpty());
		idle(1000);
		assertEquals("[a at 100]", ran.toString());
		table.mCardMover.setWait(false);
		idle(0);
		assertEquals("[a at 100, b]", ran.toString());
	}
}
