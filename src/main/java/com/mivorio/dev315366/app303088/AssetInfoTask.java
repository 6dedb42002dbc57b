/*
 * Reads an asset's tags off the main thread: doInBackground points a MediaMetadataRetriever at the
 * asset and lets RemoteInfoTask.readTags turn it into TrackMetadata, and onPostExecute hands that
 * to the listener.
 */
package com.mivorio.dev315366.app303088;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

/**
 * Reads the tags of a bundled asset.
 */
final class AssetInfoTask extends TrackInfoTask<AssetFileDescriptor, TrackMetadata>
{

	AssetInfoTask(TrackInfoListener listener)
	{
		this.listener = listener;
	}

	protected TrackMetadata doInBackground(AssetFileDescriptor... params)
	{
		try
		{
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			// The offset and length pick the asset's bytes out of the file the descriptor opens,
			// which can hold more than this one asset.
			retriever.setDataSource(params[0].getFileDescriptor(), params[0].getStartOffset(), params[0].getLength());
			return RemoteInfoTask.readTags(retriever);
		} catch(Exception e)
		{
			e.printStackTrace();
			// On any failure the listener receives null.
			return null;
		}
	}

	protected void onPostExecute(TrackMetadata result)
	{
		listener.onTrackInfo(result);
	}

	private final TrackInfoListener listener;
}
