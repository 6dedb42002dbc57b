/*
 * Tracks the Radio43579 screen's link to the audio cache service, setting or clearing the screen's
 * service reference and bound flag as the connection opens or drops.
 */
package com.mivorio.dev315366.app303088;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio43579CacheServiceConnection
        implements ServiceConnection {

    Radio43579CacheServiceConnection(Radio43579 playListFragment) {
        radio = playListFragment;
    }

    public final void onServiceConnected(ComponentName name, IBinder iBinder) {
        // The cast assumes the binder is a ServiceBinder; any other binder type throws
        // ClassCastException here.
        radio.audioCacheService = (AudioCacheService) (((ServiceBinder) iBinder).getService());
        radio.serviceBound = true;
        radio.audioCacheService.switchCache("Radio43579_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
        radio.audioCacheService = null;
    }

    private final Radio43579 radio;
}
