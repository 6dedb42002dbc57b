/*
 * Binds the Radio43586 screen to its audio cache service. On connect it stores the service from
 * the binder, enables caching and switches the service to this screen's cache file. On disconnect
 * it clears the service, the flag and the background task.
 */
package com.mivorio.dev315366.app303088;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio43586CacheServiceConnection implements ServiceConnection
{

	Radio43586CacheServiceConnection(Radio43586 radio)
	{
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		radio.cacheEnabled = true;
		radio.audioCacheService.switchCache("Radio43586_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName name)
	{
		radio.cacheEnabled = false;
		radio.audioCacheService = null;
		radio.backgroundTask = null;
	}

	final Radio43586 radio;
}
