/*
 * On cancel of the loading dialog, interrupts any running track info task, hides its loading state
 * and resets the info fields through static helpers, then removes dialog 3.
 */
package com.mivorio.dev315366.app303088;

import android.content.DialogInterface;

/**
 * Cancel listener for the track metadata loading dialog.
 */
final class CancelTrackLoadListener implements DialogInterface.OnCancelListener {
	final Radio43582 radio;
	
	CancelTrackLoadListener(Radio43582 dialog) {
		this.radio = dialog;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			Radio43582.hideTrackInfoLoading(radio);
			Radio43582.resetTrackInfoFields(radio);
			radio.removeDialog(3);
		}
	}
}
