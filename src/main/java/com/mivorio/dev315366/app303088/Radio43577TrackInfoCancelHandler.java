/*
 * Cancelling stops Radio43577's pending track info load, updates and resets the track info state
 * through Radio43577's static helpers, then removes dialog 3.
 */
package com.mivorio.dev315366.app303088;

import android.content.DialogInterface;

final class Radio43577TrackInfoCancelHandler implements DialogInterface.OnCancelListener {
    final Radio43577 radio;

    Radio43577TrackInfoCancelHandler(Radio43577 radio) {
        this.radio = radio;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        // With no loader, cancelling changes nothing and dialog 3 is left as it is.
        if (radio.trackInfoLoader != null) {
            radio.trackInfoLoader.cancel(true);
            Radio43577.updateTrackInfoDialog(radio);
            Radio43577.resetTrackInfo(radio);
            radio.removeDialog(3);
        }
    }
}
