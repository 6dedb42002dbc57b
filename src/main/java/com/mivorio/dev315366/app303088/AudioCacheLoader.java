/*
 * On the IntentService worker thread, opens the private file named by the FILENAME extra,
 * deserializes the HashMap stored there, wraps it in an AudioCacheMap and broadcasts the result.
 */
package com.mivorio.dev315366.app303088;

import android.app.IntentService;
import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * Reads a cache map from the app's files and broadcasts LOADED with it, or ERROR. A file not
 * written yet loads as an empty map.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.FILENAME");
        Intent result = new Intent("com.mivorio.dev315366.app303088.AudioCacheLoader.broadcast.LOADED");
        // The stream is closed by try-with-resources on every path.
        try (ObjectInputStream in = new ObjectInputStream(openFileInput(filename))) {
            result.putExtra("com.mivorio.dev315366.app303088.extra.AUDIO_CACHE", new AudioCacheMap((HashMap<String, CacheItem>)in.readObject()));
        } catch (FileNotFoundException e) {
            result.putExtra("com.mivorio.dev315366.app303088.extra.AUDIO_CACHE", new AudioCacheMap());
        } catch (IOException | ClassNotFoundException e) {
            // The same intent is reused with only its action changed, so ERROR carries no
            // AUDIO_CACHE extra.
            result.setAction("com.mivorio.dev315366.app303088.AudioCacheLoader.broadcast.ERROR");
        }
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // The file name is echoed on every result so the service's receiver can drop any result
        // that is not for its loadingFile.
        result.putExtra("com.mivorio.dev315366.app303088.extra.FILENAME", filename);
        sendBroadcast(result);
    }
}
