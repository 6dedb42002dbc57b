package com.mivorio.dev315366.app303088;

public interface StreamInfoListener
{
	/**
	 * Called on the UI thread with the stream statistics, or StreamMetadata.empty() when they could not be read.
	 */
	public void onStreamInfo(StreamMetadata metadata);
}
