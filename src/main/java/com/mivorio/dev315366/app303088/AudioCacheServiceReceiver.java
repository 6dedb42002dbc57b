package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that holds the Radio43582 it serves in the package-visible radio field.
 */
public class AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio43582 radio;

	/**
	 * Handle notification from AudioCacheService.
	 *
	 * @param context The Context in which the receiver is running.
	 * @param intent The Intent being received.
	 */
	@Override
	public void onReceive( Context context, Intent intent ) {
		Radio43582 radio = this.radio;
	}
}
