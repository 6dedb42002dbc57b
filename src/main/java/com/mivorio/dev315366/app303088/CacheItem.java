package com.mivorio.dev315366.app303088;

import java.io.Serializable;

/**
 * One entry of the audio cache: state, saved playback progress, local file path and the
 * "downloaded copy complete" flag.
 */
public final class CacheItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final CacheItem EMPTY = new CacheItem();

    CacheState state = CacheState.NONE;
    int progress;
    String filePath = "";
    boolean cached;

    public static CacheItem empty() {
        return EMPTY;
    }

    public CacheState getState() {
        return this.state;
    }

    public boolean isCached() {
        return this.cached;
    }
}
