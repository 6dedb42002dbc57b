/*
 * Keeps download state per url in one HashMap. Lookups for an unknown url fall back to "" or
 * CacheItem.empty() and add no entry, while each setter creates the entry on demand through entry.
 * File paths sit under the external cache folder and are derived from the url. Only status changes
 * reach the listener, and the listener is not written to the Parcel, so a map rebuilt from one has
 * none until setListener is called.
 */
package com.mivorio.dev315366.app303088;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.HashMap;

/**
 * The audio cache: url -> CacheItem. Downloads go to the app's folder on external storage. The
 * entries travel as one serialized HashMap, in a Parcel and in the cache file alike.
 */
public final class AudioCacheMap implements PlaylistLoader, Parcelable {
    /**
     * One shared instance; its setters would add entries to that same instance.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        @SuppressWarnings("unchecked")
        public AudioCacheMap createFromParcel(Parcel in) {
            return new AudioCacheMap((HashMap<String, CacheItem>)in.readSerializable());
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };

    final HashMap<String, CacheItem> items;
    private CacheListener listener;

    public AudioCacheMap() {
        this(new HashMap<String, CacheItem>());
    }

    AudioCacheMap(HashMap<String, CacheItem> items) {
        this.items = items;
    }

    /** The entry of url, created when missing. */
    private CacheItem entry(String url) {
        CacheItem item = this.items.get(url);
        if (item == null) {
            item = new CacheItem();
            this.items.put(url, item);
        }
        return item;
    }

    @Override
    public boolean contains(String url) {
        return this.items.containsKey(url);
    }

    @Override
    public String createFilePath(String url) {
        // The hex hash prefix keeps apart two urls whose guessed file names are equal, unless
        // their hash codes also match.
        return getCacheDirPath() + File.separator + Integer.toHexString(url.hashCode()) + "-" + URLUtil.guessFileName(url, null, null);
    }

    @Override
    public String getCacheDirPath() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.mivorio.dev315366.app303088/cache").getPath();
    }

    @Override
    public String getFilePath(String url) {
        // An unknown url gives "", so getPartialPath then returns just ".part".
        return contains(url) ? this.items.get(url).filePath : "";
    }

    @Override
    public CacheItem getItem(String url) {
        // Callers reading an unknown url get the shared empty item and never add to the map.
        return contains(url) ? this.items.get(url) : CacheItem.empty();
    }

    @Override
    public String getPartialPath(String url) {
        return getFilePath(url) + ".part";
    }

    @Override
    public CacheState getStatus(String url) {
        return getItem(url).state;
    }

    @Override
    public boolean isCached(String url) {
        return getItem(url).cached;
    }

    @Override
    public void setFilePath(String url, String path) {
        entry(url).filePath = path;
    }

    @Override
    public void setFlag(String url, boolean cached) {
        entry(url).cached = cached;
    }

    @Override
    public void setItem(String url, int progress, CacheState status) {
        // Any existing entry is replaced, so its filePath and cached flag are lost; setStatus then
        // notifies the listener.
        this.items.put(url, new CacheItem());
        setProgress(url, progress);
        setStatus(url, status);
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public void setProgress(String url, int progress) {
        // Like setFilePath and setFlag, this creates an entry for an unknown url, after which
        // contains returns true for it.
        entry(url).progress = progress;
    }

    @Override
    public void setStatus(String url, CacheState status) {
        entry(url).state = status;
        // The listener stays null until setListener is called; progress, flag and path changes
        // never notify it.
        if (this.listener != null) {
            this.listener.onStatusChanged(url, status);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the HashMap is written, in the same form CREATOR reads back and the cache file
        // holds.
        dest.writeSerializable(this.items);
    }
}
