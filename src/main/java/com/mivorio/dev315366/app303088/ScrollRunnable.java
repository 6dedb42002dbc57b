/*
 * Scrolls the given ScrollView to the vertical offset saved in trackInfoScrollY, keeping the
 * horizontal offset at 0.
 */
package com.mivorio.dev315366.app303088;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
	ScrollRunnable(Radio43581 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}

	final Radio43581 radio;
	final ScrollView scrollView;
}
