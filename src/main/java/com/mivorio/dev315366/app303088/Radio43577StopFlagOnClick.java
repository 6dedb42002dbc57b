/*
 * Button listener that clears Radio43577.showingTrackInfo for any button, since the button index
 * is ignored; Radio43577StopFlagOnCancel covers cancellation.
 */
package com.mivorio.dev315366.app303088;

import android.content.DialogInterface;

final class Radio43577StopFlagOnClick implements DialogInterface.OnClickListener {
    final Radio43577 radio;

    Radio43577StopFlagOnClick(Radio43577 radio) {
        this.radio = radio;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        radio.showingTrackInfo = false;
    }
}
