/*
 * Walks the playlist off the UI thread and brings the cache service's per-URL records into line
 * with storage and the player service, then redraws the list if any record changed. doInBackground
 * clears cached flags whose files are gone or whose storage is not ready, re-requests queued
 * downloads, and sets the playing, streaming, paused or stopped state. It returns a Boolean that
 * onPostExecute reads on the UI thread. The radio field must be set before execute. Nothing is
 * done when either the playlist or the cache service is null.
 */
package com.mivorio.dev315366.app303088;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
    /**
     * Activity whose playlist, services and cache files the task reads and writes; there is no
     * constructor argument for it, so the caller assigns it before execute.
     */
    Radio43576 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        // Set whenever any cache record is written, so the adapter is notified only when the pass
        // touched something.
        boolean changed = false;
        if (radio.playlist == null || radio.audioCacheService == null) {
            if (radio.playlist != null) {
                AudioCacheService audioCacheService = radio.audioCacheService;
            }
        } else {
            // Both storage checks are read once per pass, not per item: readiness decides whether
            // cached flags may stand, and mounting decides whether queued downloads are restarted.
            boolean isExternalStorageReady = FileUtils.isExternalStorageReady();
            boolean isExternalStorageMounted = FileUtils.isExternalStorageMounted();
            if (radio.audioService != null) {
                // Play states are applied only when the activity shows the playlist the service
                // plays; when isServicePlaylist is false, every PLAYING or STREAMING record is
                // stopped and no new state is set.
                boolean isServicePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                AudioItem currentItem = isServicePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                // isCancelled is checked before each item, so a cancelled pass stops between
                // items; its result is never applied, because onPostExecute also tests
                // isCancelled.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrent = AudioItem.isSame(item, currentItem);
                        if (radio.audioCacheService.contains(url)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(url);
                            // The cached flag survives only while external storage is ready and
                            // the cache file exists.
                            if (cacheItem.isCached() && (!isExternalStorageReady || !radio.isCachedFile(url))) {
                                radio.audioCacheService.setFlag(url, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A queued item is re-requested only while storage is mounted and only
                            // if it is downloadable and not local; a QUEUED record on unmounted
                            // storage matches neither branch and stays as it is.
                            if (isExternalStorageMounted && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getSource().isLocal()) {
                                    radio.audioCacheService.requestDownload(item.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // A PLAYING or STREAMING record is stopped unless it is the
                                // service's current item in the same playlist; e.g. after the
                                // service moves from track 3 to track 4, track 3 drops to STOPPED
                                // here and track 4 is set below.
                                if (!isServicePlaylist || !isCurrent) {
                                    radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // Not guarded by contains(url), so the current item's state comes straight
                        // from the service: STREAMING or PLAYING while playing, PAUSED while
                        // paused, and unchanged when the service is doing neither.
                        if (isServicePlaylist && isCurrent) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no player service, only the stale-flag check runs; download requests and
                // play states are left alone.
                int count = radio.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (radio.audioCacheService.contains(url) && radio.audioCacheService.getItem(url).isCached() && (!isExternalStorageReady || !radio.isCachedFile(url))) {
                            radio.audioCacheService.setFlag(url, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    /**
     * Nothing is undone on cancel: records the partial pass already changed stay changed, and the
     * list is not redrawn.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // A false result or a cancelled task skips the redraw, and so does a null adapter.
        if (!isCancelled() && ((Boolean) obj)) {
            BaseAdapter baseAdapter = (BaseAdapter) radio.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
