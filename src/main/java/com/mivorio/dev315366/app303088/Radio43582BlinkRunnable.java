/*
 * Performs one blink step for Radio43582's elapsed-time view, with hasPendingDialog as the toggle.
 * It does not repost itself, and a null view makes a run do nothing.
 */
package com.mivorio.dev315366.app303088;

import android.view.View;

final class Radio43582BlinkRunnable implements Runnable {
	Radio43582BlinkRunnable(Radio43582 radio) {
		this.radio = radio;
	}

	// Toggles the time view on each run so that it blinks.
	@Override
	public final void run() {
		boolean next = false;
		if (radio.timeCurrent != null) {
			if (radio.hasPendingDialog)
				radio.timeCurrent.setVisibility(View.VISIBLE);
			else {
				radio.timeCurrent.setVisibility(View.INVISIBLE);
			}
			if (!radio.hasPendingDialog)
				next = true;
			// When the flag is true the view is shown and the flag becomes false; when it is false
			// the view is hidden and the flag becomes true.
			radio.hasPendingDialog = next;
		}
	}

	final Radio43582 radio;
}
