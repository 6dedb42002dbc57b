/*
 * On a worker thread, serializes the entries of the AUDIO_CACHE map into the private file named by
 * FILENAME and echoes that name in the result, so the service can match it to its savingFile.
 */
package com.mivorio.dev315366.app303088;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes the cache map it is given to the app's files and broadcasts SAVED, or ERROR.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.FILENAME");
        AudioCacheMap map = intent.getParcelableExtra("com.mivorio.dev315366.app303088.extra.AUDIO_CACHE");
        Intent result = new Intent("com.mivorio.dev315366.app303088.AudioCacheSaver.broadcast.SAVED");
        // MODE_PRIVATE replaces the file's earlier contents; try-with-resources closes the stream.
        try (ObjectOutputStream out = new ObjectOutputStream(openFileOutput(filename, MODE_PRIVATE))) {
            // Only the HashMap is written, the form AudioCacheLoader reads back.
            out.writeObject(map.items);
        } catch (IOException e) {
            result.setAction("com.mivorio.dev315366.app303088.AudioCacheSaver.broadcast.ERROR");
        }
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.mivorio.dev315366.app303088.extra.FILENAME", filename);
        sendBroadcast(result);
    }
}
