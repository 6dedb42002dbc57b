package com.mivorio.dev315366.app303088;

final class MetadataCallback implements TrackInfoListener
{

	MetadataCallback(Radio43586 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	/**
	 * Fills the track info fields from the item and metadata, then closes dialog 3 and opens
	 * dialog 2.
	 */
	public final void onTrackInfo(TrackMetadata metadata)
	{
		radio.removeDialog(3);
		Radio43586.hideRefreshProgress(radio);
		radio.trackInfoTitle = item.getTitle();
		// Null metadata leaves artist, album and year empty, not holding the previous track's
		// values.
		if(metadata != null)
		{
			radio.trackInfoArtist = metadata.getArtist();
			radio.trackInfoAlbum = metadata.getAlbum();
			radio.trackInfoYear = metadata.getYear();
		} else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackImageUrl = item.getImageUrl();
		Radio43586.refreshTrackInfoFields(radio);
		radio.showingTrackInfo = true;
		Radio43586.updateProgressDisplay(radio);
		radio.showDialog(2);
		Analytics.sendCustomEvent("Radio", "Show Track Info", "MediaMetadata");
	}

	final Radio43586 radio;
	final AudioItem item;
}
