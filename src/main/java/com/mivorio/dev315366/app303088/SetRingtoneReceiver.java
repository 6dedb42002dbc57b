/*
 * Receives the ringtone service's set and error broadcasts for the radio activity, which registers
 * it in onStart and unregisters it in onStop; it matches both actions and neither changes any
 * state.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {
	final Radio43582 radio;

	public SetRingtoneReceiver( Radio43582 radio ) {
		super();

		this.radio = radio;
	}

	@Override
	public void onReceive( Context context, Intent intent ) {
		String action = intent.getAction();

		if( "com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_SET".equals( action ) ) {
		} else if( "com.mivorio.dev315366.app303088.SetRingtoneService.ERROR".equals( action ) ) {
		}
	}
}
