/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.mivorio.dev315366.app303088;

import android.widget.Toast;

final class TrackInfoToastTask
        implements Runnable {

    TrackInfoToastTask(Radio43578 activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    private final Radio43578 activity;
}
