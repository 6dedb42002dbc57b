/*
 * Stores the cache service Radio43582 binds to, marks it bound and switches it to this screen's
 * own cache file. On disconnect, both the flag and the reference are cleared.
 */
package com.mivorio.dev315366.app303088;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio43582CacheServiceConnection implements ServiceConnection {
	Radio43582CacheServiceConnection(Radio43582 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		radio.audioCacheService = ((AudioCacheService) ((SoundboardBinder) binder).getService());
		radio.cacheBound = true;
		radio.audioCacheService.switchCache("Radio43582_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.cacheBound = false;
		radio.audioCacheService = null;
	}

	final Radio43582 radio;
}
