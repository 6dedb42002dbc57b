package com.mivorio.dev315366.app303088;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the audio cache service.
 */
final class Radio43587CacheConnection implements ServiceConnection {

    /**
     * The owning activity.
     */
    final Radio43587 radio;

    Radio43587CacheConnection(Radio43587 theradio) {
        radio = theradio;
    }


    /**
     * Stores the bound cache service and switches it to this activity's cache file.
     * @param componentName name of the connected service component
     * @param iBinder the service's binder
     */
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)iBinder).getService();
        radio.cacheServiceBound = true;
        // The switch runs on every connect, so the service always uses this activity's cache file.
        radio.audioCacheService.switchCache("Radio43587_cache.dat");
    }

    /**
     * Called when the connection to the cache service has been lost.
     * @param componentName name of the disconnected service component
     */
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        radio.cacheServiceBound = false;
        // The cache check works through audioCacheService, so it is stopped once the service is
        // gone.
        radio.audioCacheService = null;
        radio.expandTask = null;
    }
}
