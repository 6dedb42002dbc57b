package com.mivorio.dev315366.app303088;

import android.view.View;

/**
 * Toggles the visibility of the current-time indicator.
 */
final class PlayIndicatorBlinkTask implements Runnable {
	final Radio43583 radio;

	PlayIndicatorBlinkTask(Radio43583 dialog) {
		this.radio = dialog;
	}
	
	/**
	 * Each run flips the view's visibility, using playbackStarted as the blink phase. Nothing
	 * happens while currentTimeView is null.
	 */
	public final void run() {
		if (radio.currentTimeView != null) {
			if (radio.playbackStarted) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			}
			else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			radio.playbackStarted = !radio.playbackStarted;
		}
	}
}
