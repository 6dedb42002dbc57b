package com.mivorio.dev315366.app303088;

import android.content.DialogInterface;

/**
 * Track info dialog cancel listener. Fires when the user dismisses the dialog via 
 * the BACK button or clicking outside.
 */
final class ShowDialogCancelListener implements DialogInterface.OnCancelListener {
	final Radio43582 radio;
	ShowDialogCancelListener(Radio43582 dialog) {
		this.radio = dialog;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Together with the OK click listener, this keeps showingTrackInfo false whether the
		// dialog is cancelled or confirmed.
		radio.showingTrackInfo = false;
	}
}
