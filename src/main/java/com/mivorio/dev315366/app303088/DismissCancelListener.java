/*
 * Resets showingTrackInfo to false when a dialog this is attached to is cancelled, such as by the
 * back key.
 */
package com.mivorio.dev315366.app303088;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
	DismissCancelListener(Radio43581 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}

	final Radio43581 radio;
}
