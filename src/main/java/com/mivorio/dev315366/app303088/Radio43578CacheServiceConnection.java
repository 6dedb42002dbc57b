/*
 * Connects Radio43578 to AudioCacheService: on connect it stores the service, marks it bound and
 * points it at this screen's own cache file; on disconnect it clears both fields.
 */
package com.mivorio.dev315366.app303088;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio43578CacheServiceConnection
        implements ServiceConnection {

    Radio43578CacheServiceConnection(Radio43578 playListFragment) {
        radio = playListFragment;
    }

    public final void onServiceConnected(ComponentName name, IBinder iBinder) {
        // The binder must be a ServiceBinder, otherwise the cast throws.
        radio.cacheService = (AudioCacheService) (((ServiceBinder) iBinder).getService());
        radio.cacheBound = true;
        radio.cacheService.switchCache("Radio43578_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheBound = false;
        radio.cacheService = null;
    }

    private final Radio43578 radio;
}
