/*
 * Tracks Radio43585's binding to AudioCacheService. On connect it stores the service, marks it
 * bound and switches it to this screen's cache file. On disconnect it clears both fields and drops
 * the pending loader.
 */
package com.mivorio.dev315366.app303088;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryServiceConnection implements ServiceConnection
{

	SecondaryServiceConnection(Radio43585 radio)
	{
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		// Assumes the binder is a ServiceBinder holding an AudioCacheService.
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		radio.audioCacheBound = true;
		radio.audioCacheService.switchCache("Radio43585_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName name)
	{
		radio.audioCacheBound = false;
		radio.audioCacheService = null;
		radio.pendingLoader = null;
	}

	final Radio43585 radio;
}
