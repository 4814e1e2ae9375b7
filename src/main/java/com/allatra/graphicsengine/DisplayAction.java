package com.allatra.graphicsengine;

/**
 * A step queued on the card mover. Steps run one after another, in queue order, on the main
 * thread. With waitForAnimations the step waits at the head of the queue until every running or
 * delayed move has finished, so it sees the cards where the earlier steps sent them; otherwise it
 * runs as soon as it reaches the head.
 */
public class DisplayAction implements Runnable {

	public final Runnable mRunnable;
	public final boolean waitForAnimations;

	public DisplayAction(Runnable r, boolean waitForAnimations, boolean uiThread, String label) {
		mRunnable = r;
		this.waitForAnimations = waitForAnimations;
	}

	public void run() {
		mRunnable.run();
	}
}
