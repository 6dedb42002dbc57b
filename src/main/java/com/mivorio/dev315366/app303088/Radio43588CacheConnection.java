package com.mivorio.dev315366.app303088;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the audio cache service.
 */
final class Radio43588CacheConnection implements ServiceConnection {

    /**
     * The owning activity.
     */
    final Radio43588 radio;

    Radio43588CacheConnection(Radio43588 theradio) {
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
        radio.playerReady = true;
        // The switch runs on every connect, so the service always uses this activity's cache file.
        radio.audioCacheService.switchCache("Radio43588_cache.dat");
    }

    /**
     * Called when the connection to the cache service has been lost.
     * @param componentName name of the disconnected service component
     */
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        radio.playerReady = false;
        // The cache check works through audioCacheService, so it is stopped once the service is
        // gone.
        radio.audioCacheService = null;
        Radio43588.clearPendingJob(radio);
    }
}
