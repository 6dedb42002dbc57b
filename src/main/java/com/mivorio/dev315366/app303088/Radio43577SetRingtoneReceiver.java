/*
 * Stores a Radio43577 and compares the broadcast action with the ringtone service's success and
 * error actions.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the ringtone service's success and error broadcasts. Neither one changes the activity.
 */
public class Radio43577SetRingtoneReceiver extends BroadcastReceiver {
    final Radio43577 radio;

    @Override
    public void onReceive(Context context, Intent i) {
        // A null action is handled because each comparison calls equals on the literal.
        String action = i.getAction();
        if (!"com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev315366.app303088.SetRingtoneService.ERROR".equals(action);
        }
    }

    public Radio43577SetRingtoneReceiver(Radio43577 radio43577) {
        super();
        this.radio = radio43577;
    }
}
