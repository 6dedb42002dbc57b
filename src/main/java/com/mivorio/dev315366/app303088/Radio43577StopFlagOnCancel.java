/*
 * Cancel listener that clears Radio43577.showingTrackInfo when its dialog is cancelled;
 * Radio43577StopFlagOnClick clears the same flag on a button press.
 */
package com.mivorio.dev315366.app303088;

import android.content.DialogInterface;

final class Radio43577StopFlagOnCancel implements DialogInterface.OnCancelListener {
    final Radio43577 radio;

    Radio43577StopFlagOnCancel(Radio43577 radio) {
        this.radio = radio;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        radio.showingTrackInfo = false;
    }
}
