/*
 * On cancel of the dialog it is attached to, calls cancel(true) on trackInfoTask, updates and
 * resets the track info, and removes dialog 3. When no task is set, cancelling does nothing.
 */
package com.mivorio.dev315366.app303088;

import android.content.DialogInterface;

final class TrackInfoCancelHandler implements DialogInterface.OnCancelListener {
    final Radio43576 radio;

    TrackInfoCancelHandler(Radio43576 radio) {
        this.radio = radio;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            Radio43576.updateTrackInfoDialog(radio);
            Radio43576.resetTrackInfo(radio);
            radio.removeDialog(3);
        }
    }
}
