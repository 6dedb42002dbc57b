/*
 * Handles the result of a stream metadata lookup for a Radio43585 item. It closes dialog 3, clears
 * the pending lookup task and fills the screen's track fields from the item and metadata. It then
 * opens dialog 2 and logs an analytics event.
 */
package com.mivorio.dev315366.app303088;

final class Radio43585StreamInfoCallback implements StreamInfoListener
{

	Radio43585StreamInfoCallback(Radio43585 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	public final void onStreamInfo(StreamMetadata metadata)
	{
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		// Null, or the very object StreamMetadata.empty() returns (compared by reference), counts
		// as no metadata and leaves only the item title.
		if(metadata == null || metadata == StreamMetadata.empty())
		{
			radio.trackTitle = item.getTitle();
			radio.trackShoutcast = "";
		} else
		{
			String lineSeparator = System.getProperty("line.separator");
			// A non-empty song title goes below the station title after a blank line, as
			// "Station", two separators, "Song".
			if(metadata.getSongTitle().length() > 0)
				radio.trackTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			else
				radio.trackTitle = item.getTitle();
			// Five lines: online when status is nonzero, else offline; then listeners, peak, max
			// and bitrate.
			radio.trackShoutcast = (new StringBuilder())
				.append(metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline))
				.append(lineSeparator).append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()))
				.append(lineSeparator).append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
				.append(lineSeparator).append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
				.append(lineSeparator).append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()))
				.toString();
		}
		radio.trackArtist = "";
		radio.trackAlbum = "";
		radio.trackYear = "";
		radio.trackDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoItem = null;
		radio.showDialog(2);
		Analytics.sendCustomEvent("Radio", "Show Track Info", "7.html");
	}

	final Radio43585 radio;
	final AudioItem item;
}
