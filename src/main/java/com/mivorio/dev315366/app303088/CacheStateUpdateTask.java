package com.mivorio.dev315366.app303088;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Task thread for refreshing the cache state of tracks in the current playlist.
 */
final class CacheStateUpdateTask extends AsyncTask<Object, Integer, Object> {
	/**
	 * Must be assigned before execute(), because doInBackground dereferences it without a null
	 * check.
	 */
	Radio43582 radio;

	/**
	 * Background run method
	 */
	@Override
	protected final Object doInBackground(Object... args) {
		// Becomes true after any setFlag or setStatus call; onPostExecute refreshes the list only
		// then. requestDownload alone does not set it.
		boolean changed = false;
		if (radio.playlist != null && radio.audioCacheService != null) {
			final boolean externalStorageReady = FileUtils.isExternalStorageReady();
			final boolean externalStorageMounted = FileUtils.isExternalStorageMounted();
			if (radio.audioService != null) {
				// Without a match the empty item stands in as the current item for the isSameAs
				// checks below.
				boolean isPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
				final AudioItem currentItem = isPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
				final int size = radio.playlist.size();
				// Checking isCancelled on every item lets cancel() end a long playlist scan early.
				for (int i = 0; i < size && !isCancelled(); i++) {
					AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						final String cacheId = item.getUri();
						final boolean currentTrack = AudioItem.isSame(item, currentItem);
						if (radio.audioCacheService.contains(cacheId)) {
							CacheItem cacheItem = radio.audioCacheService.getItem(cacheId);
							// A cached item's flag is cleared unless storage is ready and its
							// cache file exists.
							if (cacheItem.isCached() && !(externalStorageReady && radio.isCached(cacheId))) {
								radio.audioCacheService.setFlag(cacheId, false);
								changed = true;
							}
							CacheState state = cacheItem.getState();
							// A queued item is only considered for download while external storage
							// is mounted.
							if (externalStorageMounted && state == CacheState.QUEUED) {
								// External storage available and item queued--if item is streamable and 
								// its file is not valid, request a download
								if (item.isDownloadable() && !cacheItem.isCached()) {
									radio.audioCacheService.requestDownload(item.getUri(), false, false);
								}
							}
							else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
									&& (!isPlaylist || !currentTrack)) {
								// Cache thinks item is playing/streaming, but it's not, so set to 
								// stopped
								radio.audioCacheService.setStatus(cacheId, CacheState.STOPPED);
								changed = true;
							}
						}
						// This runs after the stale-state check above, so the player's real state
						// wins within one pass. A current track that is neither playing nor paused
						// keeps its state.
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
				// Without the audio service only the cache flags are reconciled; no state is
				// changed.
				final int size = radio.playlist.size();
				for (int i = 0; i < size && !isCancelled(); i++) {
					AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						final String cacheId = item.getUri();
						if (radio.audioCacheService.contains(cacheId)) {
							CacheItem cacheItem = radio.audioCacheService.getItem(cacheId);
							if (cacheItem.isCached() && !(externalStorageReady && radio.isCached(cacheId))) {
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

	/**
	 * UI thread callback, called after update thread is finished.
	 */
    protected final void onPostExecute(Object result) {
    	// doInBackground always returns a Boolean, so this cast and the unboxing below hold.
    	Boolean isChanged = (Boolean)result;
    	// If there were changes and the thread was not cancelled, refresh the UI
		if (!isCancelled() && isChanged) {
	        // Assumes the list adapter is a BaseAdapter.
	        BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if (adapter != null) adapter.notifyDataSetChanged();
		}
    }
}
