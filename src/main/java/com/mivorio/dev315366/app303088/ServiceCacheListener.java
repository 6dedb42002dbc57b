/*
 * Passes each cache status change for a URL to its AudioCacheService, which broadcasts it.
 */
package com.mivorio.dev315366.app303088;

final class ServiceCacheListener implements CacheListener {
    private final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String url, CacheState state) {
        this.service.broadcastStatusChange(url, state);
    }
}
