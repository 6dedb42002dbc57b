/*
 * Shows track info for one AudioItem on the Radio43585 screen once metadata arrives. It drops
 * dialog 3 and the pending task, then fills the screen's track fields from the item and the
 * metadata, or blanks them when the metadata is null. Only after that does it show dialog 2 and
 * log an analytics event.
 */
package com.mivorio.dev315366.app303088;

final class Radio43585TrackInfoCallback implements TrackInfoListener
{

	Radio43585TrackInfoCallback(Radio43585 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	public final void onTrackInfo(TrackMetadata metadata)
	{
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.trackTitle = item.getTitle();
		if(metadata != null)
		{
			radio.trackArtist = metadata.getArtist();
			radio.trackAlbum = metadata.getAlbum();
			radio.trackYear = metadata.getYear();
		} else
		{
			radio.trackArtist = "";
			radio.trackAlbum = "";
			radio.trackYear = "";
		}
		radio.trackShoutcast = "";
		radio.trackDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoItem = null;
		radio.showDialog(2);
		Analytics.sendCustomEvent("Radio", "Show Track Info", "MediaMetadata");
	}

	final Radio43585 radio;
	final AudioItem item;
}
