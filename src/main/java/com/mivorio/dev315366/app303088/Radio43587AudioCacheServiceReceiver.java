package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for broadcasts from the {@link AudioCacheService}.
 */

public class Radio43587AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio43587 activity;

    /**
     * This method is called when the BroadcastReceiver is receiving an Intent broadcast.
     * @param context The Context in which the receiver is running.
     * @param intent The Intent being received.
     */

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio43587 activity = this.activity;
    }
}
