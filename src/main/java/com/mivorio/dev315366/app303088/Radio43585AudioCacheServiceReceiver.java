/*
 * Reads the owning Radio43585 activity from its radio field when a broadcast arrives, and takes no
 * other action.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43585AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity that owns this cache broadcast receiver.
     */
    Radio43585 radio;
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Radio43585 activity = radio;
    }
}
