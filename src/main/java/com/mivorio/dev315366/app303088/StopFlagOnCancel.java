/*
 * Sets showingTrackInfo back to false when the dialog it is attached to is cancelled. This undoes
 * the true that the track-info callbacks set before showing dialog 2.
 */
package com.mivorio.dev315366.app303088;

import android.content.DialogInterface;

final class StopFlagOnCancel implements DialogInterface.OnCancelListener {
    final Radio43576 radio;

    StopFlagOnCancel(Radio43576 radio) {
        this.radio = radio;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        radio.showingTrackInfo = false;
    }
}
