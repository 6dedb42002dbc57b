/*
 * Stores a Radio43576 activity and checks the action against the ringtone service's success and
 * error actions. The activity is not touched in any case.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService results. Both RINGTONE_SET and ERROR are accepted, and neither
 * changes the screen.
 */
public class Radio43576SetRingtoneReceiver extends BroadcastReceiver {

    final Radio43576 activity;
    
    public Radio43576SetRingtoneReceiver(Radio43576 outerInstance) {
        activity = outerInstance;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action is handled because equals is called on the literal, and it takes the same
        // path as ERROR.
        String match = intent.getAction();
        if (!"com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_SET".equals(match)) {
            if ("com.mivorio.dev315366.app303088.SetRingtoneService.ERROR".equals(match)) {
                
            }
        }
    }
}
