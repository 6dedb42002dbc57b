package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts. Its onReceive ignores every intent.
 */
public class Radio43581AudioCacheServiceReceiver extends BroadcastReceiver
    {
		Radio43581 activity;

		@Override
		public void onReceive(Context context, Intent intent)
        {
			// Cache broadcasts need no handling in this activity.
		}
	}
