package com.mivorio.dev315366.app303088;

import android.content.DialogInterface;

/**
 * Track info dialog cancel listener. Fires when the user dismisses the dialog via 
 * the BACK button or clicking outside.
 */
final class DismissDialogListener implements DialogInterface.OnCancelListener {
	final Radio43583 radio;
	
	DismissDialogListener(Radio43583 dialog) {
		this.radio = dialog;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Together with the OK click listener, this clears the flag however the dialog closes.
		radio.showingTrackInfo = false;
	}
}
