/*
 * Broadcast receiver tied to a Radio43577 through a field the owner assigns; a received broadcast
 * changes no state on either side.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43577AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio43577 radio;

    @Override
    public void onReceive(Context context, Intent i) {
        Radio43577 activity = this.radio;
    }
}
