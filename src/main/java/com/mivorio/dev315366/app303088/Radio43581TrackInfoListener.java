/*
 * Turns a stream-metadata reply into Radio43581's track-info fields and then opens the info
 * dialog. With metadata, the current song is appended to the station title and a status block is
 * built from the listener counts and bitrate. Without it, only the item's title and description
 * are used.
 */
package com.mivorio.dev315366.app303088;

final class Radio43581TrackInfoListener implements StreamInfoListener {
	Radio43581TrackInfoListener(Radio43581 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(StreamMetadata metadata) {
		radio.removeDialog(3);
		Radio43581.stopTrackInfoLoading(radio);
		// This is a reference test, so only the very object that empty() returns counts as empty.
		if (metadata == null || metadata == StreamMetadata.empty()) {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		} else {
			String separator = System.getProperty("line.separator");
			// With item title "Jazz FM" and song "Blue", the title becomes "Jazz FM", a blank
			// line, then "Blue". An empty song leaves just "Jazz FM".
			if (metadata.getSongTitle().length() > 0)
				radio.trackInfoTitle = (item.getTitle() + separator + separator + metadata.getSongTitle());
			else
				radio.trackInfoTitle = item.getTitle();
			// Any nonzero status picks the online text. For example, status 1 with 12 current and
			// 9 unique listeners gives the online line, then the listener line, peak, maximum and
			// bitrate, each on its own line.
			radio.trackInfoShoutcast = ((metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + separator + radio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()) }) + separator + radio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(metadata.getPeakListeners()) }) + separator + radio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(metadata.getMaxListeners()) }) + separator + radio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(metadata.getBitrate()) }));
		}
		// Stream metadata carries no artist, album or year, so these are emptied.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		Radio43581.prepareTrackInfoDialog(radio);
		radio.showingTrackInfo = true;
		Radio43581.clearTrackInfoState(radio);
		radio.showDialog(2);
		Analytics.sendCustomEvent("Radio", "Show Track Info", "7.html");
	}

	final Radio43581 radio;
	final AudioItem item;
}
