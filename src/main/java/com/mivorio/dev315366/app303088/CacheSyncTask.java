/*
 * Reconciles the cache records of the activity's playlist with storage and, when the audio service
 * is bound, with the playback state, on a background thread. doInBackground walks every playlist
 * item and does four things: it clears the cached flag where the file can no longer be confirmed,
 * stops stale PLAYING or STREAMING states, asks again for queued downloads, and marks the current
 * item as playing, streaming or paused. It returns whether any record changed. onPostExecute uses
 * that result to refresh the list adapter unless the task was cancelled. The activity field is
 * read without a null check, so it must be set before execute.
 */
package com.mivorio.dev315366.app303088;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {

    /**
     * Source of the playlist, both services, the isCached check and the list adapter; it is read
     * from both the worker thread and the UI thread.
     */
    Radio43577 activity;

    /**
     * Returns false at once when the playlist or the cache service is null, so no record is
     * touched.
     */
    protected final Object doInBackground(Object params[]) {
        boolean hasChanges = false;
        if (activity.playlist == null || activity.audioCacheService == null) {
            return new Boolean(hasChanges);
        }
        // Both storage checks are taken once, before the loop. Ready gates the on-disk check, and
        // mounted gates asking again for queued downloads.
        boolean externalStorageReady = FileUtils.isExternalStorageReady();
        boolean externalStorageMounted = FileUtils.isExternalStorageMounted();
        if (activity.audioService != null) {
            // We are connected to the audio service, so we can synchronize our local cache records with the
            // cache items managed by the service
            boolean isCurrentPlaylist = (activity.playlist.isSamePlaylist(activity.audioService.getPlaylist()));
            // When the service plays a different playlist, the empty item is used so that isSame
            // matches no item below.
            AudioItem currentItem = (isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty());
            int itemCount = activity.playlist.size();
            // A cancel stops the loop early and leaves later items unsynchronised, but hasChanges
            // still reports the work done so far.
            for (int i = 0; i < itemCount && !isCancelled(); i++) {
                AudioItem item = activity.playlist.getItem(i);
                if (item != null) {
                    String itemId = item.getUri();
                    boolean isCurrentItem = (AudioItem.isSame(item, currentItem));
                    if (activity.audioCacheService.contains(itemId)) {
                        // Verify that the item is really cached, if not remove it
                        CacheItem cacheItem = activity.audioCacheService.getItem(itemId);
                        // A record marked cached is reset when storage is not ready or the
                        // activity cannot confirm the file. For example, cached=true with
                        // ready=false clears the flag.
                        if (cacheItem.isCached() && !(externalStorageReady && activity.isCached(itemId))) {
                            activity.audioCacheService.setFlag(itemId, false);
                            hasChanges = true;
                        }
                        CacheState cacheState = cacheItem.getState();
                        // With storage unmounted, or with any state other than QUEUED, only stale
                        // playback states are corrected. A QUEUED item on mounted storage has its
                        // download requested again if it is downloadable and not local, and that
                        // request does not set hasChanges.
                        if (!externalStorageMounted || cacheState != CacheState.QUEUED) {
                            if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                activity.audioCacheService.setStatus(itemId, CacheState.STOPPED);
                                hasChanges = true;
                            }
                        } else if (item.isDownloadable() && !item.getSource().isLocal()) {
                            activity.audioCacheService.requestDownload(item.getUri(), false, false);
                        }
                    }
                    // The current item's state is written from the service on every pass, so
                    // hasChanges is true whenever it plays or is paused, even if the state was
                    // already set.
                    if (isCurrentPlaylist && isCurrentItem) {
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.audioCacheService.setStatus(itemId, CacheState.STREAMING);
                            } else {
                                activity.audioCacheService.setStatus(itemId, CacheState.PLAYING);
                            }
                            hasChanges = true;
                        } else if (activity.audioService.isPaused()) {
                            activity.audioCacheService.setStatus(itemId, CacheState.PAUSED);
                            hasChanges = true;
                        }
                    }
                }
            }
        } else {
            // Not connected to audio service, so just update the cache state to remove deleted files
            int itemCount = activity.playlist.size();
            // Without a bound service, only the stale cached flag check runs and playback states
            // are left as they are.
            for (int i = 0; i < itemCount && !isCancelled(); i++) {
                AudioItem item = activity.playlist.getItem(i);
                if (item != null) {
                    String itemId = item.getUri();
                    if (activity.audioCacheService.contains(itemId)) {
                        // Verify that the item is really cached, if not remove it
                        CacheItem cacheItem = activity.audioCacheService.getItem(itemId);
                        if (cacheItem.isCached() && !(externalStorageReady && activity.isCached(itemId))) {
                            activity.audioCacheService.setFlag(itemId, false);
                            hasChanges = true;
                        }
                    }
                }
            }
        }
        return new Boolean(hasChanges);
    }

    /**
     * Android calls this in place of onPostExecute after a cancel, so the list is not refreshed.
     */
    protected final void onCancelled() {
        // Intentionally empty
    }

    protected final void onPostExecute(Object result) {
        Boolean hasChanges = (Boolean) result;
        // isCancelled is checked again because a cancel can arrive after doInBackground has
        // returned. Unboxing is sound because doInBackground always returns a Boolean.
        if (!isCancelled() && hasChanges) {
            // The cast assumes the list adapter is a BaseAdapter.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

}
