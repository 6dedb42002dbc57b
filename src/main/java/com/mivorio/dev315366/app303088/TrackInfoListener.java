package com.mivorio.dev315366.app303088;

public interface TrackInfoListener
{
	/**
	 * Called on the UI thread with the tags, or null when they could not be read.
	 */
	public void onTrackInfo(TrackMetadata metadata);
}
