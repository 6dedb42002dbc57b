/*
 * Handles the stream-status result for one item. It builds the title text and a multi-line status
 * block of online state, listener counts and bitrate. It then blanks the other fields, removes
 * dialog 3 and shows dialog 2.
 */
package com.mivorio.dev315366.app303088;

final class StreamInfoCallback implements StreamInfoListener
{

	StreamInfoCallback(Radio43586 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	public final void onStreamInfo(StreamMetadata metadata)
	{
		radio.removeDialog(3);
		radio.infoTask = null;
		// A null result or the shared empty instance gives just the item title and no status text.
		if(metadata == null || metadata == StreamMetadata.empty())
		{
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		} else
		{
			String lineSeparator = System.getProperty("line.separator");
			// With item title "Jazz FM" and song "Tune", the title becomes "Jazz FM", two line
			// separators, then "Tune".
			if(metadata.getSongTitle().length() > 0)
				radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			else
				radio.trackInfoTitle = item.getTitle();
			// Any nonzero status picks the online string. The current-listener line is formatted
			// with both the current and the unique counts, and each line is joined by the platform
			// line separator.
			radio.trackInfoShoutcast = (new StringBuilder()).append(metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)).append(lineSeparator).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
		Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())
	})).append(lineSeparator).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
    Integer.valueOf(metadata.getPeakListeners())
})).append(lineSeparator).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
	Integer.valueOf(metadata.getMaxListeners())
})).append(lineSeparator).append(radio.getString(R.string.metadata_bitrate, new Object[] {
	Integer.valueOf(metadata.getBitrate())
})).toString();
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingTrackInfoItem = null;
		radio.showDialog(2);
		Analytics.sendCustomEvent("Radio", "Show Track Info", "7.html");
	}

	final Radio43586 radio;
	final AudioItem item;
}
