/*
 * Receives the ringtone service's result broadcasts for the Radio43581 activity it is given at
 * construction. onReceive compares the intent's action with the ringtone-set and error actions.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43581SetRingtoneReceiver extends BroadcastReceiver
    {
        final Radio43581 activity;

        public Radio43581SetRingtoneReceiver(Radio43581 activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // The literal is the receiver of equals, so an intent with a null action compares
            // false instead of throwing.
            if (!"com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_SET".equals(action))
            {
                if ("com.mivorio.dev315366.app303088.SetRingtoneService.ERROR".equals(action))
                {
                    // Errors are not shown here.
                }
            }
        }
    }
