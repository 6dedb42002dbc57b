package com.mivorio.dev315366.app303088;

import android.widget.Toast;

/**
 * Runnable for communicating lack of available data to the user. 
 */
final class UnableToGetInfoTask implements Runnable {
	final Radio43582 radio;
	UnableToGetInfoTask(Radio43582 dialog) {
		this.radio = dialog;
	}

	/**
	 * Removes dialog 3 and shows a long toast instead of opening the info dialog.
	 */
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
