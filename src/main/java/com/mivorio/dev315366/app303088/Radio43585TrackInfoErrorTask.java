/*
 * Shows the track-info dialog for one AudioItem when its metadata could not be read. It takes the
 * title and description from the item and blanks artist, album, year and shoutcast. It then shows
 * dialog 2 and logs the error case.
 */
package com.mivorio.dev315366.app303088;

final class Radio43585TrackInfoErrorTask implements Runnable
{

	Radio43585TrackInfoErrorTask(Radio43585 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	public final void run()
	{
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.trackInfoItem = null;
		radio.trackTitle = item.getTitle();
		radio.trackArtist = "";
		radio.trackAlbum = "";
		radio.trackYear = "";
		radio.trackShoutcast = "";
		radio.trackDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		Analytics.sendCustomEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}

	final Radio43585 radio;
	final AudioItem item;
}
