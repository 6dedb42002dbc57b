/*
 * Receives ringtone-service broadcasts for a Radio43588 screen, which is passed in at
 * construction. onReceive reads the intent's action and compares it with the set and error
 * actions; it changes no state on either the screen or the receiver.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43588SetRingtoneReceiver
extends BroadcastReceiver {

	final Radio43588 radio;

        public Radio43588SetRingtoneReceiver(Radio43588 newRadio) {
                super();
                radio = newRadio;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if(!"com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_SET"
                                .equals(action)) {
                        "com.mivorio.dev315366.app303088.SetRingtoneService.ERROR"
                                .equals(action);
                }
        }
}
