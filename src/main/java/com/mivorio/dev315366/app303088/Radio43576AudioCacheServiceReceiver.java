/*
 * Receives audio cache broadcasts on behalf of Radio43576 and takes no action on them, so cache
 * events never change that screen.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43576AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio43576 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // cache broadcasts need no handling here
    }
    
}
