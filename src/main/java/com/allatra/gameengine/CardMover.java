package com.allatra.gameengine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.allatra.graphicsengine.DisplayAction;
import com.allatra.graphicsengine.Renderable;
import com.allatra.graphicsengine.Translator;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Runs the table's moves and its queued DisplayActions on the main looper. While anything moves it
 * ticks every FRAME ms: each tick advances the moves, then runs the steps at the head of the queue
 * in order, stopping at a step that waits for moves still running, or at any step while the mover
 * is set to wait. A step may queue further steps and start moves. Queueing is safe from any
 * thread.
 */
public class CardMover {

	static final long FRAME = 16;

	final GameView mView;
	final Handler mHandler = new Handler(Looper.getMainLooper());
	final LinkedList<DisplayAction> mPending = new LinkedList<DisplayAction>();
	final ArrayList<Translator> mMoves = new ArrayList<Translator>();
	boolean mWait;
	boolean mTickPosted;

	final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			step();
		}
	};

	public CardMover(GameView view) {
		mView = view;
	}

	/** While true the queue is held; moves already running go on. */
	public synchronized void setWait(boolean wait) {
		mWait = wait;
		if (!wait)
			schedule(0);
	}

	/** Drops every queued step and every move, and stops waiting. */
	public synchronized void clearAll() {
		mPending.clear();
		mMoves.clear();
		mWait = false;
	}

	public synchronized void addPending(DisplayAction d) {
		mPending.addLast(d);
		schedule(0);
	}

	/** Puts the step at the head of the queue, so it runs next. */
	public synchronized void addPendingFront(DisplayAction d) {
		mPending.addFirst(d);
		schedule(0);
	}

	/** Starts a move; a move of the same sprite already running is dropped. */
	public synchronized void add(Translator t) {
		cancelAnimation(t.r);
		mMoves.add(t);
		schedule(0);
	}

	/** Whether the sprite has a move running or waiting to start. */
	public synchronized boolean animated(Renderable s) {
		for (Translator t : mMoves)
			if (t.r == s)
				return true;
		return false;
	}

	/** Stops the sprite's move where it is. */
	public synchronized void cancelAnimation(Renderable s) {
		for (int i = mMoves.size() - 1; i >= 0; i--)
			if (mMoves.get(i).r == s)
				mMoves.remove(i);
	}

	void schedule(long delay) {
		if (!mTickPosted) {
			mTickPosted = true;
			mHandler.postDelayed(mTick, delay);
		}
	}

	void step() {
		boolean moved;
		synchronized (this) {
			mTickPosted = false;
			moved = !mMoves.isEmpty();
			advance();
		}
		boolean ran = false;
		while (true) {
			DisplayAction d;
			synchronized (this) {
				if (mWait || mPending.isEmpty())
					break;
				d = mPending.getFirst();
				if (d.waitForAnimations && !mMoves.isEmpty())
					break;
				mPending.removeFirst();
			}
			// run outside the lock: the step may queue steps and start moves
			d.run();
			mView.updatePlayerIndex();
			ran = true;
			// a move of no length that the step started is finished at once
			synchronized (this) {
				advance();
			}
		}
		if (moved || ran)
			mView.requestRender();
		synchronized (this) {
			if (!mMoves.isEmpty())
				schedule(FRAME);
		}
	}

	void advance() {
		long now = SystemClock.uptimeMillis();
		for (Translator t : new ArrayList<Translator>(mMoves)) {
			t.increment(now);
			if (t.isDone())
				mMoves.remove(t);
		}
	}
}
