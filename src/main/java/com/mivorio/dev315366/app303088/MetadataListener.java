/*
 * Callback that receives the current song title and stream name.
 */
package com.mivorio.dev315366.app303088;

public interface MetadataListener
{
	public void onMetadata(String songTitle, String streamName);
}
