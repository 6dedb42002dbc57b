/*
 * Resets showingTrackInfo to false on a click of any button of a dialog this is attached to.
 */
package com.mivorio.dev315366.app303088;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	DismissClickListener(Radio43581 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The which argument is ignored, so every button has the same effect.
		radio.showingTrackInfo = false;
	}

	final Radio43581 radio;
}
