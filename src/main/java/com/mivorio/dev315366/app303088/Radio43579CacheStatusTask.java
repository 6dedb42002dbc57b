/*
 * Brings each playlist item's cache record in line with the files on storage and with the player's
 * state, working off the UI thread. When something changed, it redraws the list adapter. With an
 * audio service present, the scan clears cached flags for missing files, requests downloads for
 * queued items, sets stale PLAYING or STREAMING items to STOPPED and copies the player's state
 * onto the current item. Without a service, only the missing-file check runs. The radio field has
 * no constructor, so it must be assigned before execute, because both callbacks dereference it.
 */
package com.mivorio.dev315366.app303088;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio43579CacheStatusTask extends AsyncTask<Object, Object, Object> {
  Radio43579 radio;

  @Override
  protected Object doInBackground(final Object[] params) {
    // Set on any flag or status write; a download request alone leaves it false, so no redraw
    // follows.
    boolean changed = false;
    // Without both a playlist and a cache service there is nothing to check, and the task returns
    // false.
    if ((radio.playlist != null) && (radio.audioCacheService != null)) {
      // Storage state is read once, so every item is judged against the same result.
      final boolean cacheStorageReady = FileUtils.isExternalStorageReady();
      final boolean cacheStorageMounted = FileUtils.isExternalStorageMounted();
      if (radio.audioService != null) {
        final boolean isThisPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
        // When the service holds a different playlist, comparing against AudioItem.empty() means
        // no item here counts as current.
        final AudioItem currentItem = isThisPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
        final int size = radio.playlist.size();
        // Checking isCancelled on each pass lets a cancel stop the scan between items.
        for (int i = 0; (i < size) && !isCancelled(); i++) {
          final AudioItem item = radio.playlist.getItem(i);
          if (item == null) {
            continue;
          }
          final String key = item.getUri();
          final boolean isCurrent = AudioItem.isSame(item, currentItem);
          if (radio.audioCacheService.contains(key)) {
            final CacheItem cacheItem = radio.audioCacheService.getItem(key);
            // invalidate the cached flag for missing files
            if (cacheItem.isCached() && (!cacheStorageReady || !radio.isCached(key))) {
              radio.audioCacheService.setFlag(key, false);
              changed = true;
            }
            final CacheState state = cacheItem.getState();
            // check if it's in our queue waiting for download.
            if (cacheStorageMounted && (state == CacheState.QUEUED)) {
              // Only remote, downloadable items get a download request; local ones stay QUEUED.
              if (item.isDownloadable() && !item.getSource().isLocal()) {
                radio.audioCacheService.requestDownload(item.getUri(), false, false);
              }
            }
            // reset playing and streaming items to stopped if not actually
            // playing them.
            else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING))
                && (!isThisPlaylist || !isCurrent)) {
              // Example: item B reads PLAYING while the player is on item A, so B becomes STOPPED.
              radio.audioCacheService.setStatus(key, CacheState.STOPPED);
              changed = true;
            }
          }
          // the current item takes the player's state
          if (isThisPlaylist && isCurrent) {
            // This runs even when the item has no cache record; if the player is neither playing
            // nor paused, the status is left as it was.
            if (radio.audioService.isPlaying()) {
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
      } else {
        final int size = radio.playlist.size();
        for (int i = 0; (i < size) && !isCancelled(); i++) {
          final AudioItem item = radio.playlist.getItem(i);
          if (item == null) {
            continue;
          }
          final String key = item.getUri();
          if (radio.audioCacheService.contains(key)) {
            // invalidate the cached flag for missing files
            final CacheItem cacheItem = radio.audioCacheService.getItem(key);
            if (cacheItem.isCached() && (!cacheStorageReady || !radio.isCached(key))) {
              radio.audioCacheService.setFlag(key, false);
              changed = true;
            }
          }
        }
      }
    }
    return new Boolean(changed);
  }

  @Override
  protected void onCancelled() {
    // nothing to do.
  }

  @Override
  protected void onPostExecute(final Object result) {
    final Boolean changed = (Boolean) result;
    // onPostExecute runs on the UI thread; a cancelled task or an unchanged scan skips the redraw.
    if (!isCancelled() && changed) {
      final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
