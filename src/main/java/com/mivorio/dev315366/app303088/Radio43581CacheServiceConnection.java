/*
 * Keeps the Radio43581 screen's audio cache service reference and cacheBound flag in step with the
 * connection, and on connect switches the service to this screen's cache file.
 */
package com.mivorio.dev315366.app303088;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio43581CacheServiceConnection implements ServiceConnection {
	Radio43581CacheServiceConnection(Radio43581 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be a SoundboardBinder, or the cast throws ClassCastException.
		radio.audioCacheService = ((AudioCacheService) ((SoundboardBinder) binder).getService());
		radio.cacheBound = true;
		radio.audioCacheService.switchCache("Radio43581_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.cacheBound = false;
		radio.audioCacheService = null;
	}

	final Radio43581 radio;
}
