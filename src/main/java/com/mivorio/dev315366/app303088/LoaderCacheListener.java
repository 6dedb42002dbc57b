package com.mivorio.dev315366.app303088;

/**
 * Attached to a freshly loaded map by the loader receiver; reaches the service through it.
 */
final class LoaderCacheListener implements CacheListener {
    private final AudioCacheServiceAudioCacheLoaderReceiver receiver;

    LoaderCacheListener(AudioCacheServiceAudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStatusChanged(String url, CacheState state) {
        this.receiver.service.broadcastStatusChange(url, state);
    }
}
