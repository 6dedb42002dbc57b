/*
 * Applies the AudioCacheSaver's outcome broadcasts to AudioCacheService, matching the FILENAME
 * extra against service.savingFile. Saved, cancelled and failed saves all end the same way:
 * report, clear saving and savingFile, then start any load queued in pendingLoadFile. For example,
 * with pendingLoadFile "b" when the save of "a" ends SAVED, broadcastSaved("a") runs, saving turns
 * false, loadCache("b") starts and pendingLoadFile becomes empty.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceAudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheServiceAudioCacheSaverReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String filename;
        if("com.mivorio.dev315366.app303088.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            filename = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.FILENAME");
            if(filename != null && filename.equals(this.service.savingFile)) {
                this.service.broadcastSaved(filename);
                // Saving is cleared before loadCache runs, so the service is no longer marked as
                // saving when the queued load starts.
                this.service.saving = false;
                this.service.savingFile = "";
                // A null or empty pendingLoadFile means no load is waiting.
                if(this.service.pendingLoadFile != null && this.service.pendingLoadFile.length() > 0) {
                    this.service.loadCache(this.service.pendingLoadFile);
                    this.service.pendingLoadFile = "";
                }
            }
        } else if("com.mivorio.dev315366.app303088.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            filename = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.FILENAME");
            if(filename != null && filename.equals(this.service.savingFile)) {
                // A cancelled save still reports with the file name and still starts the queued
                // load.
                this.service.broadcastCancelled(filename);
                this.service.saving = false;
                this.service.savingFile = "";
                if(this.service.pendingLoadFile != null && this.service.pendingLoadFile.length() > 0) {
                    this.service.loadCache(this.service.pendingLoadFile);
                    this.service.pendingLoadFile = "";
                }
            }
        } else if("com.mivorio.dev315366.app303088.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            filename = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.FILENAME");
            if(filename != null && filename.equals(this.service.savingFile)) {
                // A failed save reports the generic error without the file name, then also runs
                // the queued load.
                this.service.broadcastError();
                this.service.saving = false;
                this.service.savingFile = "";
                if(this.service.pendingLoadFile != null && this.service.pendingLoadFile.length() > 0) {
                    this.service.loadCache(this.service.pendingLoadFile);
                    this.service.pendingLoadFile = "";
                }
            }
        }

    }
}
