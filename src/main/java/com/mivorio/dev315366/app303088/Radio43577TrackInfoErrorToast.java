/*
 * Runnable that removes dialog 3 and shows a long toast saying the track info could not be
 * fetched; it leaves the stored track info fields untouched.
 */
package com.mivorio.dev315366.app303088;

import android.widget.Toast;

final class Radio43577TrackInfoErrorToast implements Runnable {
    final Radio43577 radio;

    Radio43577TrackInfoErrorToast(Radio43577 radio) {
        this.radio = radio;
    }

    @Override // java.lang.Runnable
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
