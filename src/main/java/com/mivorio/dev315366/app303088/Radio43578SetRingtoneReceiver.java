/*
 * Holds a Radio43578 reference and compares each incoming broadcast's action with the
 * SetRingtoneService action names; as shown, onReceive changes nothing on that screen.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService RINGTONE_SET and ERROR broadcasts; onStart registers it and onStop
 * unregisters it.
 */
public class Radio43578SetRingtoneReceiver extends BroadcastReceiver
{
	final com.mivorio.dev315366.app303088.Radio43578 radio;

	public Radio43578SetRingtoneReceiver(com.mivorio.dev315366.app303088.Radio43578 radio)
	{
		this.radio = radio;
	}

	public void onReceive(Context context, Intent intent)
	{
		// The literal is the receiver of equals, so a null action matches neither name and throws
		// nothing.
		String action = intent.getAction();
		if (!"com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev315366.app303088.SetRingtoneService.ERROR".equals(action);
		}
	}
}
