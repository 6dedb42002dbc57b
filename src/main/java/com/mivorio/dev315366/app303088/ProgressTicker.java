package com.mivorio.dev315366.app303088;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a Runnable on the main thread every 500 ms from start until stop (the paused-time blink).
 */
final class ProgressTicker implements Runnable {
	private static final long INTERVAL = 500;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick;

	ProgressTicker(Runnable tick) {
		this.tick = tick;
	}

	public final void start() {
		this.handler.removeCallbacks(this);
		this.handler.postDelayed(this, INTERVAL);
	}

	public final void stop() {
		this.handler.removeCallbacks(this);
	}

	public final void run() {
		this.tick.run();
		this.handler.postDelayed(this, INTERVAL);
	}
}
