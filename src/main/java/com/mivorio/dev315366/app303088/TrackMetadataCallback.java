/*
 * Fills the track info fields from stream metadata for one item, then swaps the loading dialog 3
 * for dialog 2 and clears the task and pending item.
 */
package com.mivorio.dev315366.app303088;

/**
 * Callback that fills the track info dialog from stream metadata.
 */
final class TrackMetadataCallback implements StreamInfoListener {
	final Radio43583 radio;
	final AudioItem item;
	
	TrackMetadataCallback(Radio43583 dialog, AudioItem item) {
		this.radio = dialog;
		this.item = item;
	}
	public final void onStreamInfo(StreamMetadata metadata) {
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		final AudioItem item = this.item;
		// Identity compare with the shared empty instance; null and empty both fall to the
		// title-only branch.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			final String newline = System.getProperty("line.separator");
			// A non-empty song title goes under the item title after a blank line, e.g. "Station"
			// and "Tune" give "Station\n\nTune" where the separator is "\n".
			if (metadata.getSongTitle().length() > 0)
				radio.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			else 
				radio.trackInfoTitle = item.getTitle();
			StringBuilder shoutcast = new StringBuilder();
			// Any nonzero status counts as online.
			if (metadata.getStatus() != 0)
				shoutcast.append(radio.getString(R.string.metadata_status_online));
			else
				shoutcast.append(radio.getString(R.string.metadata_status_offline));       				
			shoutcast.append(newline);
			// One format string takes both the current and the unique listener counts.
			shoutcast.append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()));       			
			shoutcast.append(newline);
			shoutcast.append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()));       			
			shoutcast.append(newline);
			shoutcast.append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()));       			
			shoutcast.append(newline);
			shoutcast.append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));  
			radio.trackInfoShoutcast = shoutcast.toString();
		}
		else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		// Stream metadata supplies no artist, album or year, so these are always blanked.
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
}
