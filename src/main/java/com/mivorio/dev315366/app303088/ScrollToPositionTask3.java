package com.mivorio.dev315366.app303088;

import android.widget.ScrollView;

/**
 * Runnable used to scroll to the saved position in the track info ScrollView
 */
final class ScrollToPositionTask3 implements Runnable {
	final Radio43582 radio;
	final ScrollView view;

	ScrollToPositionTask3(Radio43582 dialog, ScrollView scrollView) {
		this.radio = dialog;
		this.view = scrollView;
	}

	/**
	 * Only the vertical offset is restored, and x is always 0; trackInfoScrollY is read when this
	 * runs, not when it is created.
	 */
	public final void run() {
		// Scroll to saved position
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
