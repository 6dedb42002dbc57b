/*
 * On cancel of the loading dialog, interrupts any running track info task and clears the task and
 * pending item before removing dialog 3.
 */
package com.mivorio.dev315366.app303088;

import android.content.DialogInterface;

/**
 * Cancel listener for the track metadata loading dialog.
 */
final class CancelMetadataLoadListener implements DialogInterface.OnCancelListener {
	final Radio43583 radio;

	CancelMetadataLoadListener(Radio43583 dialog) {
		this.radio = dialog;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.pendingTrackInfoItem = null;
			radio.trackInfoTask = null;
			radio.removeDialog(3);
		}
	}
}
