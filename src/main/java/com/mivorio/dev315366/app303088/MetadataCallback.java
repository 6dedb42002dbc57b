/*
 * Receives the lookup result for one audio item and copies the title, artist, album, year and
 * description into the activity's track-info fields. It then marks track info as showing, removes
 * dialog 3, shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev315366.app303088;

final class MetadataCallback implements TrackInfoListener
{

	MetadataCallback(Radio43586 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	public final void onTrackInfo(TrackMetadata metadata)
	{
		radio.removeDialog(3);
		radio.infoTask = null;
		radio.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog, with a blank artist, album and year.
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
		// Shoutcast text is blanked here; only the stream callback fills it.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingTrackInfoItem = null;
		radio.showDialog(2);
		Analytics.sendCustomEvent("Radio", "Show Track Info", "MediaMetadata");
	}

	final Radio43586 radio;
	final AudioItem item;
}
