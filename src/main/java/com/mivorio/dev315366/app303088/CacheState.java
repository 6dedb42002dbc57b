package com.mivorio.dev315366.app303088;

/**
 * State of a cache entry; travels as name() in the AudioCache STATUS_CHANGE broadcast.
 */
public enum CacheState {
    NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, STREAMING, PLAYING, PAUSED, STOPPED
}
