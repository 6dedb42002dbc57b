/*
 * Reads the artist, album and year tags of a remote audio file on a background thread and gives
 * them to a TrackInfoListener on the UI thread. The URL is params[0], and any failure gives the
 * listener null.
 */
package com.mivorio.dev315366.app303088;

import android.media.MediaMetadataRetriever;
import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote audio file.
 */
final class RemoteInfoTask extends TrackInfoTask<String, TrackMetadata>
{

	RemoteInfoTask(TrackInfoListener listener)
	{
		this.listener = listener;
	}

	protected TrackMetadata doInBackground(String... params)
	{
		try
		{
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try
			{
				// On a failed setDataSource the retriever is released here before rethrowing,
				// since readTags, which releases it otherwise, is never reached.
				retriever.setDataSource(params[0], new HashMap<String, String>());
			} catch(RuntimeException e)
			{
				retriever.release();
				throw e;
			}
			return readTags(retriever);
		} catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	protected void onPostExecute(TrackMetadata result)
	{
		listener.onTrackInfo(result);
	}

	static TrackMetadata readTags(MediaMetadataRetriever retriever) throws IOException
	{
		TrackMetadata tags = new TrackMetadata(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST), retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM), retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
		// After readTags the retriever is released and must not be used again.
		retriever.release();
		return tags;
	}

	private final TrackInfoListener listener;
}
