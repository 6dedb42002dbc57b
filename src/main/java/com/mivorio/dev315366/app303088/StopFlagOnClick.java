/*
 * Sets showingTrackInfo back to false on any button click of the dialog it is attached to,
 * whatever the index i is. It is the click counterpart of StopFlagOnCancel.
 */
package com.mivorio.dev315366.app303088;

import android.content.DialogInterface;

final class StopFlagOnClick implements DialogInterface.OnClickListener {
    final Radio43576 radio;

    StopFlagOnClick(Radio43576 radio) {
        this.radio = radio;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        radio.showingTrackInfo = false;
    }
}
