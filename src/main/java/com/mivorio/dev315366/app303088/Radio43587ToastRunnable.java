package com.mivorio.dev315366.app303088;

import android.widget.Toast;

/**
 * Removes the pending dialog and tells the user that the track info could not be loaded.
 */

final class Radio43587ToastRunnable implements Runnable {
    /**
     * The owning activity.
     */
    final Radio43587 radio;

    Radio43587ToastRunnable(Radio43587 theradio) {
        radio = theradio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        // Toast needs a thread with a Looper; posting this runnable to the UI thread meets that.
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
