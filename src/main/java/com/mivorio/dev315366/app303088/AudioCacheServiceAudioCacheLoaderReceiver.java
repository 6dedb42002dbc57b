/*
 * Applies the AudioCacheLoader's outcome broadcasts to AudioCacheService's loading state. Each
 * branch acts only when the FILENAME extra equals service.loadingFile, so a result for another
 * file is ignored. LOADED makes the parcelled map the service's cache for that file. Every
 * accepted outcome is broadcast on and then clears loading and loadingFile.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceAudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheServiceAudioCacheLoaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String filename;
        if("com.mivorio.dev315366.app303088.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            filename = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.FILENAME");
            if(filename != null && filename.equals(this.service.loadingFile)) {
                this.service.cacheFile = filename;
                this.service.cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev315366.app303088.extra.AUDIO_CACHE");
                // A queued load of this same file is now done; clearing it keeps the saver
                // receiver from loading it again after the current save.
                if(filename.equals(this.service.pendingLoadFile)) {
                    this.service.pendingLoadFile = "";
                }

                // The new map gets its listener before broadcastLoaded announces it.
                this.service.cache.setListener(new LoaderCacheListener(this));
                this.service.broadcastLoaded(filename);
                // The loading flags are cleared only after the outcome has been broadcast.
                this.service.loading = false;
                this.service.loadingFile = "";
            }
        } else if("com.mivorio.dev315366.app303088.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            filename = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.FILENAME");
            if(filename != null && filename.equals(this.service.loadingFile)) {
                this.service.broadcastCancelled(filename);
                this.service.loading = false;
                this.service.loadingFile = "";
            }
        } else if("com.mivorio.dev315366.app303088.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            filename = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.FILENAME");
            if(filename != null && filename.equals(this.service.loadingFile)) {
                this.service.broadcastError();
                this.service.loading = false;
                this.service.loadingFile = "";
            }
        }

    }
}
