/*
 * A cache-service broadcast receiver holding a Radio43583 in a field that no constructor sets;
 * onReceive only copies that field to a local.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43583AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio43583 activity;

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Radio43583 act = activity;
	}

}
