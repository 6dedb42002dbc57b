package com.mivorio.dev315366.app303088;

/**
 * Told by AudioCacheMap when the state of an entry changes.
 */
public interface CacheListener {
    void onStatusChanged(String url, CacheState state);
}
