/*
 * Removes dialog 3 and shows a long toast saying that the track info could not be obtained.
 */
package com.mivorio.dev315366.app303088;

import android.widget.Toast;

final class UnableToastRunnable implements Runnable {
	UnableToastRunnable(Radio43581 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Radio43581 radio;
}
