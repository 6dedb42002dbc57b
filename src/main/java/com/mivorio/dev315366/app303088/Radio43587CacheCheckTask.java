/*
 * Checks a playlist's cache state on a background thread and refreshes the list on the UI thread
 * when anything changed. It reads and writes the owning activity's shared fields (playlist,
 * audioCacheService, audioService), so `radio` must be set before the task is executed. For each
 * item it compares the cache entry with external storage and, when the playback service is bound,
 * with the player's current item and state. doInBackground returns a Boolean, and onPostExecute
 * notifies the adapter only when that Boolean is true and the task was not cancelled.
 */
package com.mivorio.dev315366.app303088;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background check that brings the cache state of the playlist items in line with the
 * storage, the cache service and the player, and refreshes the list when something changed.
 */
final class Radio43587CacheCheckTask extends AsyncTask {
    /**
     * The owning activity.
     */
    Radio43587 radio;

    /**
     * Checks every playlist item; returns whether any cache state was changed.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        boolean changed = false;
        // externalCheck gates whether the activity's own isCached check is trusted; externalReady
        // gates download requests.
        boolean externalCheck = false;
        boolean externalReady = false;
        // With no playlist or no bound cache service, the result stays false and the list is not
        // refreshed.
        if (radio.playlist == null || radio.audioCacheService == null) {
            // Nothing to check without a playlist and a bound cache service
        } else {
            // When this is false, `!externalCheck` is true, so every entry flagged as cached has
            // its flag cleared whatever radio.isCached says.
            externalCheck = FileUtils.isExternalStorageReady();
            externalReady = FileUtils.isExternalStorageMounted();
            if (radio.audioService != null) {
                // Only when the service plays this same playlist is its current item used for
                // matching; otherwise items are compared with AudioItem.empty().
                boolean pendingValid = (radio.playlist.isSamePlaylist(radio.audioService.getPlaylist()));
                AudioItem match = pendingValid ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int max = radio.playlist.size();
                for (int ii = 0; ii < max; ++ii) {
                    // Checked once per item, so a cancel stops before the next item and keeps
                    // changes already made.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem ai = radio.playlist.getItem(ii);
                    if (null != ai) {
                        String key = ai.getUri();
                        boolean isMatch = AudioItem.isSame(ai, match);
                        if (radio.audioCacheService.contains(key)) {
                            CacheItem item = radio.audioCacheService.getItem(key);
                            if (item.isCached() && (!externalCheck || !radio.isCached(key))) {
                                // The cached file can't be used; clear the flag
                                radio.audioCacheService.setFlag(key, false);
                                changed = true;
                            }
                            CacheState state = item.getState();
                            // Queued items get their download requested
                            if (externalReady && state == CacheState.QUEUED) {
                                // Local-source or non-downloadable items stay QUEUED without a
                                // request.
                                if (ai.isDownloadable() && (!ai.getSource().isLocal())) {
                                    radio.audioCacheService.requestDownload(ai.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // A PLAYING or STREAMING entry that is not the player's current
                                // item of this playlist is reset to STOPPED, for example after
                                // playback moved on to another track.
                                if (!pendingValid || !isMatch) {
                                    radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // This runs whether or not the cache service held an entry for the key.
                        if (pendingValid && isMatch) {
                            // Reflect the player's state on the current item
                            if (radio.audioService.isPlaying()) {
                                // A streaming player marks the item STREAMING rather than PLAYING;
                                // if it is neither playing nor paused, the status is left as it
                                // is.
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }

            } else {
                // Without a playback service, only the cached flags are checked; no statuses
                // change and no downloads are requested.
                int max = radio.playlist.size();
                for (int ii = 0; ii < max; ++ii) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem ai = radio.playlist.getItem(ii);
                    if (ai != null) {
                        String key = ai.getUri();
                        if (radio.audioCacheService.contains(key)) {
                            if (radio.audioCacheService.getItem(key).isCached() && (!externalCheck || !radio.isCached(key))) {
                                // The cached file can't be used; clear the flag
                                radio.audioCacheService.setFlag(key, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        // Boxed so that onPostExecute can unbox it.
        return new Boolean(changed);
    }

    /**
     * Refreshes the list when the check changed anything.
     */
    @Override
    protected void onPostExecute(Object result) {
        Boolean change = (Boolean) result;
        // A cancelled task leaves the list as it is, even if flags were already changed.
        if ((!isCancelled()) && change) {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Nothing is undone or refreshed on cancel.
     */
    @Override
    protected void onCancelled() {
    }
}
