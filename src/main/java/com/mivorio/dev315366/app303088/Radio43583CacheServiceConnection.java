package com.mivorio.dev315366.app303088;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Cache service connection object, used to notify the {@link Radio43583} activity of connection and to
 * retrieve an {@link AudioCacheService} instance.
 */
final class Radio43583CacheServiceConnection implements ServiceConnection {
	final Radio43583 radio;

	Radio43583CacheServiceConnection(Radio43583 dialog) {
		this.radio = dialog;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// Assumes the binder is a SoundboardBinder wrapping an AudioCacheService; cacheBound is
		// set before the cache file is switched.
		radio.audioCacheService = ((SoundboardBinder<AudioCacheService>)binder).getService();
		radio.cacheBound = true;
		// Use this activity's cache file
		radio.audioCacheService.switchCache("Radio43583_cache.dat");
	}
	public final void onServiceDisconnected(ComponentName name) {
		radio.cacheBound = false;
		// The cache state is reset on disconnect, and the lost service is dropped.
		radio.audioCacheService = null;
		radio.playlistLoader = null;
	}
}
