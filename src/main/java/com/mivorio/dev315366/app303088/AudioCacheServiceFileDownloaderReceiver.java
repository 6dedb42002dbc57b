/*
 * Applies FileDownloader broadcasts to the entries of AudioCacheService's cache, each keyed by the
 * FROM_URI extra. A url that is null, empty or not in the cache is ignored. DOWNLOADING and
 * DOWNLOADED set the entry's status and forward the TO_PATH extra, CANCELLED only sets the status,
 * and ERROR sets it and reports a message. The DOWNLOADING test stands outside the else-if chain,
 * but since the action strings differ, at most one branch runs for an intent.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceFileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheServiceFileDownloaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev315366.app303088.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String intentName = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.FROM_URI");
            // Relies on service.cache being set, which the loader receiver does on LOADED.
            if(intentName != null && intentName.length() > 0 && this.service.cache.contains(intentName)) {
                String broadcastIntent = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.TO_PATH");
                // The status changes before the broadcast, so a receiver that reads the cache sees
                // DOWNLOADING.
                this.service.cache.setStatus(intentName, CacheState.DOWNLOADING);
                this.service.broadcastDownloading(intentName, broadcastIntent);
            }
        }

        if("com.mivorio.dev315366.app303088.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String intentName = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.FROM_URI");
            if(intentName != null && intentName.length() > 0 && this.service.cache.contains(intentName)) {
                String broadcastIntent = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.TO_PATH");
                // The flag and the DOWNLOADED status are both set before broadcastDownloaded.
                this.service.cache.setFlag(intentName, true);
                this.service.cache.setStatus(intentName, CacheState.DOWNLOADED);
                // An intent without AUTOPLAY counts as false.
                boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev315366.app303088.extra.AUTOPLAY", false);
                this.service.broadcastDownloaded(intentName, broadcastIntent, autoPlay);
            }
        } else if("com.mivorio.dev315366.app303088.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String intentName = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.FROM_URI");
            if(intentName != null && intentName.length() > 0 && this.service.cache.contains(intentName)) {
                // A cancelled download only changes the status; nothing is broadcast.
                this.service.cache.setStatus(intentName, CacheState.CANCELLED);
            }
        } else if("com.mivorio.dev315366.app303088.FileDownloader.broadcast.ERROR".equals(action)) {
            String intentName = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.FROM_URI");
            if(intentName != null && intentName.length() > 0 && this.service.cache.contains(intentName)) {
                // ERROR is recorded in the cache before either error broadcast.
                this.service.cache.setStatus(intentName, CacheState.ERROR);
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.ERROR_MESSAGE");
                // A non-empty message is sent with the url. Without one, the generic error with an
                // empty FILE extra is sent.
                if(errorMessage != null && errorMessage.length() > 0) {
                    this.service.broadcastErrorMessage(intentName, errorMessage);
                } else {
                    this.service.broadcastError();
                }
            }
        }

    }
}
