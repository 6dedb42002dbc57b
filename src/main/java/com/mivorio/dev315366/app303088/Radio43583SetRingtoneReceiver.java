package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService RINGTONE_SET and ERROR broadcasts and unregistered
 * in onStop; holds the owning activity.
 */
public class Radio43583SetRingtoneReceiver extends BroadcastReceiver {
	final Radio43583 activity;

	/**
	 * Creates a new instance of this class.
	 *
	 * @param activity the activity to use as the owner
	 */
	public Radio43583SetRingtoneReceiver(Radio43583 activity) {
		super();
		this.activity = activity;
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev315366.app303088.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
