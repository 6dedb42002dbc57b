/*
 * Holds the cache service for Radio43577. On connect it stores the service, marks it ready and
 * loads the cache file named for the activity. On disconnect it clears both fields, so callers see
 * no service.
 */
package com.mivorio.dev315366.app303088;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Radio43577 radio;

    CacheServiceConnection(Radio43577 radio) {
        this.radio = radio;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder is cast to the app's ServiceBinder, so this connection works only with a
        // service that returns that binder type.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        radio.serviceReady = true;
        radio.audioCacheService.loadCache("Radio43577_cache.dat");
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        radio.serviceReady = false;
        radio.audioCacheService = null;
    }
}
