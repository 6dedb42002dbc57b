package com.mivorio.dev315366.app303088;

public interface MetadataListener2
{
	/**
	 * Called on the UI thread with the stream statistics, or StreamMetadata.empty() when they could not be read.
	 */
	public void onStreamInfo(StreamMetadata metadata);
}
