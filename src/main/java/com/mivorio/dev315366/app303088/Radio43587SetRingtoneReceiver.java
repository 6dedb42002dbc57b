package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for broadcasts coming from the SetRingtoneService.
 */

public class Radio43587SetRingtoneReceiver extends BroadcastReceiver {
    // The container Activity
    final Radio43587 activity;

    /**
     * Create a new instance of BroadcastReceiver
     * @param audioListActivity The enclosing Activity.
     */

    public Radio43587SetRingtoneReceiver(Radio43587 audioListActivity) {
        // Success and error broadcasts are both accepted, but neither changes the activity.
        activity = audioListActivity;
    }

    /**
     * This method is called when the BroadcastReceiver is receiving an Intent broadcast.
     * @param context The Context in which the receiver is running.
     * @param intent The Intent being received.
     */

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the two actions registered in Radio43587.onStart reach this receiver. Any other
        // action falls through both branches.
        String action = intent.getAction();

        if ("com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do once the sound is set
        } else if ("com.mivorio.dev315366.app303088.SetRingtoneService.ERROR".equals(action)) {
            // Errors are not reported here
        }
    }
}
