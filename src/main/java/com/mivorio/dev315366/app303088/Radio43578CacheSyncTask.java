/*
 * Reconciles Radio43578's playlist with the cache service's records on a background thread. Each
 * playlist item that has a record is checked, and its flag is cleared when its file cannot be
 * confirmed. When the audio service is bound, stale playing states are stopped, queued downloads
 * are requested again and the current item's record follows the player. When done, the list is
 * redrawn if anything changed and the task was not cancelled.
 */
package com.mivorio.dev315366.app303088;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Same check as CacheSyncTask, but for Radio43578 and its cacheService field. Returns Boolean true
 * if any record changed.
 */
final class Radio43578CacheSyncTask
        extends AsyncTask {

    /**
     * The activity field must be set before execute, since doInBackground reads it first.
     */
    Radio43578CacheSyncTask() {
    }

    protected final Object doInBackground(Object aobj[]) {
        boolean hasChanges;
        boolean externalStorageReady;
        boolean externalStorageMounted;

        hasChanges = false;
        // Without a playlist or cache service there is nothing to compare, so the result is false.
        if (activity.playlist == null || activity.cacheService == null) {
            return new Boolean(hasChanges);
        }
        externalStorageReady = FileUtils.isExternalStorageReady();
        externalStorageMounted = FileUtils.isExternalStorageMounted();
        if (activity.audioService != null) {
            // We are connected to the audio service, so we can synchronize our local cache records with the
            // cache items managed by the service
            boolean isCurrentPlaylist = (activity.playlist.isSamePlaylist(activity.audioService.getPlaylist()));
            // For another playlist the current item is empty, so no item counts as current and
            // none is marked playing.
            AudioItem currentItem = (isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty());
            int itemCount = activity.playlist.size();
            // Stops early on cancel; records already changed stay changed.
            for (int i = 0; i < itemCount && !isCancelled(); i++) {
                AudioItem item = activity.playlist.getItem(i);
                if (item != null) {
                    String itemId = item.getUri();
                    boolean isCurrentItem = (AudioItem.isSame(item, currentItem));
                    if (activity.cacheService.contains(itemId)) {
                        // Verify that the item is really cached, if not remove it
                        CacheItem cacheItem = activity.cacheService.getItem(itemId);
                        // The flag is cleared when storage is not ready or the file is not found;
                        // if storage is not ready, every cached item in the list loses its flag.
                        if (cacheItem.isCached() && !(externalStorageReady && Radio43578.isCached(activity, itemId))) {
                            activity.cacheService.setFlag(itemId, false);
                            hasChanges = true;
                        }
                        CacheState cacheState = cacheItem.getState();
                        // With storage mounted, a QUEUED record for a downloadable, non-local item
                        // is requested again without counting as a change; otherwise a PLAYING or
                        // STREAMING record on anything but the current item is set to STOPPED.
                        if (!externalStorageMounted || cacheState != CacheState.QUEUED) {
                            if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                activity.cacheService.setStatus(itemId, CacheState.STOPPED);
                                hasChanges = true;
                            }
                        } else if (item.isDownloadable() && !item.getSource().isLocal()) {
                            activity.cacheService.requestDownload(item.getUri(), false, false);
                        }
                    }
                    // The current item's status is set even if it has no record, and each pass
                    // counts as a change whenever the player is playing or paused, so the list
                    // redraws on every run.
                    if (isCurrentPlaylist && isCurrentItem) {
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.cacheService.setStatus(itemId, CacheState.STREAMING);
                            } else {
                                activity.cacheService.setStatus(itemId, CacheState.PLAYING);
                            }
                            hasChanges = true;
                        } else if (activity.audioService.isPaused()) {
                            activity.cacheService.setStatus(itemId, CacheState.PAUSED);
                            hasChanges = true;
                        }
                    }
                }
            }
        } else {
            // Not connected to audio service, so just update the cache state to remove deleted files
            int itemCount = activity.playlist.size();
            // Without the audio service only stale flags are cleared; play states are left alone.
            for (int i = 0; i < itemCount && !isCancelled(); i++) {
                AudioItem item = activity.playlist.getItem(i);
                if (item != null) {
                    String itemId = item.getUri();
                    if (activity.cacheService.contains(itemId)) {
                        // Verify that the item is really cached, if not remove it
                        CacheItem cacheItem = activity.cacheService.getItem(itemId);
                        if (cacheItem.isCached() && !(externalStorageReady && Radio43578.isCached(activity, itemId))) {
                            activity.cacheService.setFlag(itemId, false);
                            hasChanges = true;
                        }
                    }
                }
            }
        }
        return new Boolean(hasChanges);
    }

    protected final void onCancelled() {
        // Intentionally empty
    }

    protected final void onPostExecute(Object result) {
        Boolean hasChanges;
        hasChanges = (Boolean) result;
        // A cancelled task or one with no changes leaves the list as it is.
        if (!isCancelled() && hasChanges) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    Radio43578 activity;
}
