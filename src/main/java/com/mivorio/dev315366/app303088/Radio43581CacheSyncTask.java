/*
 * Brings the Radio43581 cache records in line with storage and the player in the background, and
 * returns whether anything changed. For each playlist item it clears the cached flag when storage
 * is not ready or the file is gone, requests downloads for queued items and sets the current
 * item's status from the player. The list is redrawn only when something changed and the task was
 * not cancelled.
 */
package com.mivorio.dev315366.app303088;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio43581CacheSyncTask extends AsyncTask {
	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed;
		// Without a playlist or a cache service there is nothing to check, and the result is
		// false.
		if ((radio.playlist != null) && (radio.audioCacheService != null)) {
			boolean storageReady = FileUtils.isExternalStorageReady();
			boolean storageMounted = FileUtils.isExternalStorageMounted();
			if (radio.audioService != null) {
				boolean isCurrentPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
				// When the service plays another playlist, AudioItem.empty() is used so that no
				// row matches as current.
				AudioItem currentItem;
				if (isCurrentPlaylist)
					currentItem = radio.audioService.getCurrentItem();
				else
					currentItem = AudioItem.empty();
				int count = radio.playlist.size();
				changed = false;
				// isCancelled is checked before each item, so a cancelled task stops early.
				for (int index = 0; (index < count) && (!isCancelled()); index++) {
					AudioItem item = radio.playlist.getItem(index);
					if (item != null) {
						String uri = item.getUri();
						boolean isCurrentItem = AudioItem.isSame(item, currentItem);
						if (radio.audioCacheService.contains(uri)) {
							CacheItem cacheItem = radio.audioCacheService.getItem(uri);
							// The flag is cleared when storage is not ready or the cache file is
							// missing.
							if ((cacheItem.isCached()) && ((!storageReady) || (!radio.isCached(uri)))) {
								radio.audioCacheService.setFlag(uri, false);
								changed = true;
							}
							CacheState state = cacheItem.getState();
							// A queued item is downloaded only when storage is mounted and the
							// item is downloadable and not yet cached; a row still marked playing
							// or streaming that the player is not on is set to STOPPED.
							if ((storageMounted) && (state == CacheState.QUEUED)) {
								if ((item.isDownloadable()) && (!cacheItem.isCached()))
									radio.audioCacheService.requestDownload(item.getUri(), false, false);
							} else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!isCurrentPlaylist) || (!isCurrentItem))) {
								radio.audioCacheService.setStatus(uri, CacheState.STOPPED);
								changed = true;
							}
						}
						// Mirror the player's state onto the item it is playing.
						if ((isCurrentPlaylist) && (isCurrentItem))
							if (radio.audioService.isPlaying())
								if (radio.audioService.isStreaming()) {
									radio.audioCacheService.setStatus(uri, CacheState.STREAMING);
									changed = true;
								} else {
									radio.audioCacheService.setStatus(uri, CacheState.PLAYING);
									changed = true;
								}
							else if (radio.audioService.isPaused()) {
								radio.audioCacheService.setStatus(uri, CacheState.PAUSED);
								changed = true;
							}
					}
				}
			} else {
				// With no audio service there is no current item, so only the cached flags are
				// checked.
				int count = radio.playlist.size();
				changed = false;
				for (int index = 0; (index < count) && (!isCancelled()); index++) {
					AudioItem item = radio.playlist.getItem(index);
					if (item != null) {
						String uri = item.getUri();
						if ((radio.audioCacheService.contains(uri)) && (radio.audioCacheService.getItem(uri).isCached()) && ((!storageReady) || (!radio.isCached(uri)))) {
							radio.audioCacheService.setFlag(uri, false);
							changed = true;
						}
					}
				}
			}
		} else {
			changed = false;
		}
		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean) result;
		if (!isCancelled())
			if (changed.booleanValue()) {
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
	}

	Radio43581 radio;
}
