/*
 * Makes the current-time view blink, by flipping it between visible and invisible on each run.
 */
package com.mivorio.dev315366.app303088;

import android.view.View;

final class BlinkRunnable implements Runnable {
	BlinkRunnable(Radio43581 radio) {
		this.radio = radio;
	}

	// Toggles the time view on each run so that it blinks.
	@Override
	public final void run() {
		boolean next = false;
		if (radio.timeCurrentView != null) {
			if (radio.hasPendingDialog)
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			if (!radio.hasPendingDialog)
				next = true;
			// Visible with the flag true sets it false, and invisible with it false sets it true,
			// so each run flips the flag.
			radio.hasPendingDialog = next;
		}
	}

	final Radio43581 radio;
}
