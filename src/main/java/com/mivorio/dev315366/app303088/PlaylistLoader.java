/*
 * Per-URL cache operations: the final file path, the partial file path and the cache directory,
 * plus a cached flag, download progress and a CacheState for each URL, and one CacheListener.
 * Every lookup and update takes the URL string as its key.
 */
package com.mivorio.dev315366.app303088;

/**
 * The cache map's interface: AudioCacheMap holds the entries, AudioCacheService forwards to it.
 */
public interface PlaylistLoader {
    boolean contains(String url);

    String createFilePath(String url);

    String getCacheDirPath();

    String getFilePath(String url);

    CacheItem getItem(String url);

    String getPartialPath(String url);

    CacheState getStatus(String url);

    boolean isCached(String url);

    void setFilePath(String url, String path);

    void setFlag(String url, boolean cached);

    void setItem(String url, int progress, CacheState status);

    void setListener(CacheListener listener);

    void setProgress(String url, int progress);

    void setStatus(String url, CacheState status);
}
