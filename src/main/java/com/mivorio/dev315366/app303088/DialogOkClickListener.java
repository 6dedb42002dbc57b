/*
 * Any button click on the track info dialog clears showingTrackInfo, marking that dialog as no
 * longer shown.
 */
package com.mivorio.dev315366.app303088;

import android.content.DialogInterface;

/**
 * Track info dialog listener.
 */
final class DialogOkClickListener implements DialogInterface.OnClickListener {
	final Radio43583 radio;

	DialogOkClickListener(Radio43583 dialog) {
		this.radio = dialog;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
