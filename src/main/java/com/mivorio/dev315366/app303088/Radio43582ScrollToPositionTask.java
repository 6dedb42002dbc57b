package com.mivorio.dev315366.app303088;

import android.widget.ScrollView;

/**
 * Runnable used to scroll to the saved position in the track info ScrollView
 */
final class Radio43582ScrollToPositionTask implements Runnable {
	final Radio43582 radio;
	final ScrollView view;

	Radio43582ScrollToPositionTask(Radio43582 dialog, ScrollView scrollView) {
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
