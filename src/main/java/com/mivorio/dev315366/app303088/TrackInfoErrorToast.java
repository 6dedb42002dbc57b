/*
 * Closes dialog 3 and shows a long toast saying the track info could not be read; unlike the error
 * tasks, it opens no info dialog.
 */
package com.mivorio.dev315366.app303088;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
    final Radio43576 radio;

    TrackInfoErrorToast(Radio43576 radio) {
        this.radio = radio;
    }

    @Override // java.lang.Runnable
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
