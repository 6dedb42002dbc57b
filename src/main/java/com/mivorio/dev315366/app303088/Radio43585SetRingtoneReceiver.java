/*
 * Keeps the Radio43585 screen it was built for and, on each broadcast, compares the intent's
 * action with the RINGTONE_SET and ERROR action strings of SetRingtoneService.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives RINGTONE_SET and ERROR from SetRingtoneService; it is registered in onStart and
 * unregistered in onStop.
 */
public class Radio43585SetRingtoneReceiver extends BroadcastReceiver
{
    /**
     * Set once by the constructor; onReceive does not read it.
     */
    final Radio43585 radio;

    public Radio43585SetRingtoneReceiver(Radio43585 radio)
    {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        // The constant is the receiver of equals, so a null action compares false instead of
        // throwing.
        String s1 = "com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_SET";
        boolean flag = s1.equals(s);
        if(!flag)
        {
            String s3 = "com.mivorio.dev315366.app303088.SetRingtoneService.ERROR";
            s3.equals(s);
        }
    }
}
