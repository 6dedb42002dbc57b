/*
 * Works on the Radio43585 screen's data as an AsyncTask. doInBackground runs on a worker thread
 * and walks the playlist against the cache service and, if bound, the audio service, returning a
 * Boolean. onPostExecute runs on the main thread and refreshes the list adapter only when that
 * Boolean is true and the task was not cancelled. doInBackground dereferences the radio field
 * without a check, so the field must be assigned before execute.
 */
package com.mivorio.dev315366.app303088;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Clears cache flags that no longer apply and syncs each item's cache status
// with the player; the result tells whether anything changed.
final class Radio43585CacheRefreshTask extends AsyncTask
{

	Radio43585CacheRefreshTask()
	{
	}

	protected final Object doInBackground(Object params[])
	{
		boolean changed = false;
		boolean result;
		// Without a playlist or a cache service nothing is checked and the result is false.
		if (radio.playlist == null || radio.audioCacheService == null)
		{
			if (radio.playlist == null);
			result = changed;
		} else
		{
			boolean storageReady = FileUtils.isExternalStorageReady();
			boolean storageMounted = FileUtils.isExternalStorageMounted();
			// With no audio service only the stale-flag check runs; statuses are left alone.
			if (radio.audioService != null)
			{
				boolean isCurrentPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
				// The current item is matched only when the service plays this same playlist.
				AudioItem currentItem = isCurrentPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
				int count = radio.playlist.size();
				int index = 0;
				while (index < count )
				{
					// Cancellation is checked before each item, so a cancelled task stops partway
					// through the list.
					if (isCancelled())
						break;
					AudioItem audioItem = radio.playlist.getItem(index);
					if (audioItem != null)
					{
						String url = audioItem.getUri();
						boolean isCurrent = AudioItem.isSame(audioItem, currentItem);
						if (radio.audioCacheService.contains(url))
						{
							CacheItem cacheItem = radio.audioCacheService.getItem(url);
							// The cached flag is dropped when external storage is not ready or the
							// screen's isCached check fails for the URL.
							if (cacheItem.isCached() && (!storageReady || !radio.isCached(url)))
							{
								radio.audioCacheService.setFlag(url, false);
								changed = true;
							}
							CacheState status = cacheItem.getState();
							// A queued item on mounted storage gets a download request only if it
							// is downloadable and not local; the request does not count as a
							// change.
							if (storageMounted && status == CacheState.QUEUED)
							{
								if (audioItem.isDownloadable() && !audioItem.getSource().isLocal())
									radio.audioCacheService.requestDownload(audioItem.getUri(), false, false);
							} else
							if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrent))
							{
								radio.audioCacheService.setStatus(url, CacheState.STOPPED);
								changed = true;
							}
						}
						// Runs even for items not in the cache. Example: with the service
						// streaming item 2, a leftover STREAMING on item 0 was set to STOPPED
						// above, and item 2 is marked STREAMING here. While the service is playing
						// or paused, changed is set on every run.
						if (isCurrentPlaylist && isCurrent)
							if (radio.audioService.isPlaying())
							{
								if (radio.audioService.isStreaming())
								{
									radio.audioCacheService.setStatus(url, CacheState.STREAMING);
									changed = true;
								} else
								{
									radio.audioCacheService.setStatus(url, CacheState.PLAYING);
									changed = true;
								}
							} else
							if (radio.audioService.isPaused())
							{
								radio.audioCacheService.setStatus(url, CacheState.PAUSED);
								changed = true;
							}
						index++;
					} else
					{
						index++;
					}
				}
			} else
			{
				int count = radio.playlist.size();
				for (int index = 0; index < count && !isCancelled(); index++)
				{
					AudioItem audioItem = radio.playlist.getItem(index);
					if (audioItem != null)
					{
						String url = audioItem.getUri();
						if (radio.audioCacheService.contains(url))
						{
							CacheItem cacheItem = radio.audioCacheService.getItem(url);
							if (cacheItem.isCached() && (!storageReady || !radio.isCached(url)))
							{
								radio.audioCacheService.setFlag(url, false);
								changed = true;
							}
						}
					}
				}

			}
			result = changed;
		}
		return new Boolean(result);
	}

	protected final void onCancelled()
	{
	}

	protected final void onPostExecute(Object result)
	{
		Boolean changed = (Boolean)result;
		if (!isCancelled() && changed.booleanValue())
		{
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	Radio43585 radio;
}
