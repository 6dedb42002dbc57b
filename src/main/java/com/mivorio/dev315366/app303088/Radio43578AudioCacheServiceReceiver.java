/*
 * Runs Radio43578.usesAudioCache for every audio cache broadcast it receives; the intent's action
 * and extras are not examined.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43578AudioCacheServiceReceiver extends BroadcastReceiver
{
	com.mivorio.dev315366.app303088.Radio43578 radio;

	public void onReceive(Context context, Intent intent)
	{
		com.mivorio.dev315366.app303088.Radio43578.usesAudioCache();
	}
}
