/*
 * Cancels the running track-info load when its dialog is cancelled, ends the loading state and
 * removes dialog 3.
 */
package com.mivorio.dev315366.app303088;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
	CancelTaskListener(Radio43581 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.trackInfoLoader != null) {
			// true lets the task be interrupted.
			radio.trackInfoLoader.cancel(true);
			Radio43581.clearTrackInfoState(radio);
			Radio43581.stopTrackInfoLoading(radio);
			radio.removeDialog(3);
		}
	}

	final Radio43581 radio;
}
