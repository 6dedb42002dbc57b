package com.mivorio.dev315366.app303088;

import android.widget.ScrollView;

/**
 * Runnable used to scroll to the saved position in the track info ScrollView
 */
final class ScrollToTopTask implements Runnable {
	final Radio43583 radio;
	final ScrollView view;

	ScrollToTopTask(Radio43583 dialog, ScrollView scrollView) {
		this.radio = dialog;
		this.view = scrollView;
	}

	/**
	 * Only the vertical offset is restored, and x is always 0; the saved value is read when this
	 * runs.
	 */
	public final void run() {
		// Scroll to saved position
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
