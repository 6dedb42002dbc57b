/*
 * Background pass that reconciles the cache entry of each playlist item with storage and playback,
 * returning a Boolean for whether anything changed; onPostExecute then refreshes the list adapter
 * on the UI thread unless cancelled. Cache flags are cleared where storage is not ready or the
 * file is not downloaded, queued downloadable items get a download request when storage is
 * mounted, stale PLAYING or STREAMING states become STOPPED, and the current item's state is set
 * from the audio service. The radio field must be assigned before execute, since nothing here sets
 * it.
 */
package com.mivorio.dev315366.app303088;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Task thread for refreshing the cache state of tracks in the current playlist.
 */
final class MetadataCacheStateTask extends AsyncTask<Object, Integer, Object> {
	Radio43583 radio;
	
	@Override
	protected final Object doInBackground(Object... args) {
		boolean changed = false;
		if (radio.playlist != null && radio.audioCacheService != null) {
			final boolean externalStorageReady = FileUtils.isExternalStorageReady();
			final boolean externalStorageMounted = FileUtils.isExternalStorageMounted();
			if (radio.audioService != null) {
				final boolean isPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
				// With a different playlist the empty item matches no entry, so currentTrack stays
				// false throughout.
				final AudioItem currentItem = isPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
				final int size = radio.playlist.size();
				// Cancellation is checked before each item, so a cancelled pass stops partway and
				// reports the changes made so far.
				for (int i = 0; i < size && !isCancelled(); i++) {
					AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						final String cacheId = item.getUri();
						final boolean currentTrack = AudioItem.isSame(item, currentItem);
						if (radio.audioCacheService.contains(cacheId)) {
							CacheItem cacheItem = radio.audioCacheService.getItem(cacheId);
							if (cacheItem.isCached() && !(externalStorageReady && radio.isDownloaded(cacheId))) {
								radio.audioCacheService.setFlag(cacheId, false);
								changed = true;
							}
							final CacheState cacheState = cacheItem.getState();
							// Only when storage is mounted; a queued item on unmounted storage
							// falls to the else-if, which ignores QUEUED.
							if (externalStorageMounted && cacheState == CacheState.QUEUED) {
								// External storage available and item queued--if item is streamable and 
								// its file is not valid, request a download
								if (item.isDownloadable() && !cacheItem.isCached()) {
									radio.audioCacheService.requestDownload(item.getUri(), false, false);
								}
							}
							else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
									&& (!isPlaylist || !currentTrack)) {
								// Cache thinks item is playing/streaming, but it's not, so set to 
								// stopped
								radio.audioCacheService.setStatus(cacheId, CacheState.STOPPED);
								changed = true;
							}
						}
						// Runs even for items absent from the cache, and marks a change whenever
						// the current item plays or pauses, so each such pass refreshes the
						// adapter.
						if (isPlaylist && currentTrack) {
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.audioCacheService.setStatus(cacheId, CacheState.STREAMING);									
									changed = true;
								}
								else {
									radio.audioCacheService.setStatus(cacheId, CacheState.PLAYING);																
									changed = true;
								}
							}
							else if (radio.audioService.isPaused()) {
								radio.audioCacheService.setStatus(cacheId, CacheState.PAUSED);								
								changed = true;
							}
						}
					}
				}
			}
			else {
				// Without an audio service playback state is unknown, so only stale cache flags
				// are cleared.
				final int size = radio.playlist.size();
				for (int i = 0; i < size && !isCancelled(); i++) {
					AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						final String cacheId = item.getUri();
						if (radio.audioCacheService.contains(cacheId)) {
							CacheItem cacheItem = radio.audioCacheService.getItem(cacheId);
							if (cacheItem.isCached() && !(externalStorageReady && radio.isDownloaded(cacheId))) {
								radio.audioCacheService.setFlag(cacheId, false);
								changed = true;
							}
						}
					}
				}
			}
		}
		else if (radio.playlist != null) {
			AudioCacheService cacheService = radio.audioCacheService;
		}
		return (Object)Boolean.valueOf(changed);		
	}
    protected final void onCancelled() { }

    protected final void onPostExecute(Object result) {
    	Boolean isChanged = (Boolean)result;
		// Unboxes the Boolean from doInBackground; a cancelled task skips the refresh.
		if (!isCancelled() && isChanged) {
	        BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if (adapter != null) adapter.notifyDataSetChanged();
		}
    }
}
