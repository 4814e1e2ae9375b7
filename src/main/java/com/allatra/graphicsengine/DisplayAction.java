package com.allatra.graphicsengine;

/**
 * A step queued on the card mover. Steps run one after another, in queue order, on the main
 * thread.
 * <ul>
 * <li>waitForAnimations: the step waits at the head of the queue until every running or delayed
 * move has finished, so it sees the cards where the earlier steps sent them. When false it runs
 * as soon as it reaches the head.</li>
 * <li>uiThread: the step needs the UI thread. The mover always advances its queue on the main
 * looper, so such a step may touch views; a step without it would be run there too.</li>
 * </ul>
 */
public class DisplayAction implements Runnable {

	public final Runnable mRunnable;
	public final boolean waitForAnimations;
	public final boolean uiThread;
	public final String label;

	public DisplayAction(Runnable r, boolean waitForAnimations, boolean uiThread, String label) {
		mRunnable = r;
		this.waitForAnimations = waitForAnimations;
		this.uiThread = uiThread;
		this.label = label;
	}

	public void run() {
		mRunnable.run();
	}

	@Override
	public String toString() {
		return label;
	}
}
