/*
 * Receives audio-cache broadcasts for a Radio43588 screen held in a package field; onReceive calls
 * the static Radio43588.isAudioCacheEnabled and changes no state.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43588AudioCacheServiceReceiver
extends BroadcastReceiver {
	Radio43588 radio;

        @Override
        public void onReceive(Context context, Intent intent) {
                final Radio43588 act = radio;
                Radio43588.isAudioCacheEnabled();
        }
}
