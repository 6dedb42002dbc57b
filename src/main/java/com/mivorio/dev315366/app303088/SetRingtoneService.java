package com.mivorio.dev315366.app303088;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Adds an asset item (assets/<folder>/<uri>) or a remote file (its cached copy, else its URL) to the
 * MediaStore as a ringtone, notification or alarm in the external Ringtones folder, copies its bytes
 * there and makes it the default of that type.
 * Broadcasts RINGTONE_SET, or ERROR when the MediaStore entry or the copy fails.
 */
public class SetRingtoneService extends IntentService {
    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra("com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_ITEM");
        String folder = intent.getStringExtra("com.mivorio.dev315366.app303088.SetRingtoneService.AUDIO_FOLDER");
        int type = intent.getIntExtra("com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        String result = "com.mivorio.dev315366.app303088.SetRingtoneService.ERROR";
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(item.getFileName()));
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        // The file goes to the external Ringtones folder: named by its path up to Android 9, from
        // Android 10 by a folder and name that the MediaStore turns into the file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, item.getFileName());
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
            dir.mkdirs();
            values.put(MediaStore.MediaColumns.DATA, new File(dir, item.getFileName()).getAbsolutePath());
        }
        Uri uri = null;
        try {
            uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IOException("MediaStore refused " + item.getFileName());
            }
            InputStream source;
            if (item.isAsset()) {
                source = getAssets().open(folder + "/" + item.getUri());
            } else {
                // a remote file: its downloaded copy in the cache when there is one, else its URL
                File cached = new File(new AudioCacheMap().createFilePath(item.getUri()));
                source = cached.exists() ? new FileInputStream(cached) : new URL(item.getUri()).openStream();
            }
            try (InputStream in = source; OutputStream out = getContentResolver().openOutputStream(uri)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            result = "com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_SET";
        } catch (IOException e) {
            e.printStackTrace();
            if (uri != null) {
                getContentResolver().delete(uri, null, null);
            }
        }
        Intent broadcast = new Intent(result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcast);
    }
}
