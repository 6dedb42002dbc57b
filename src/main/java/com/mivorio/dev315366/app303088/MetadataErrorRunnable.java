/*
 * Runs when the metadata lookup fails and still opens dialog 2. The item's title and description
 * are shown, the other fields are blanked, and the analytics event is tagged as an error.
 */
package com.mivorio.dev315366.app303088;

final class MetadataErrorRunnable implements Runnable
{

	MetadataErrorRunnable(Radio43586 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	public final void run()
	{
		radio.removeDialog(3);
		radio.infoTask = null;
		radio.pendingTrackInfoItem = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// Resetting the saved scroll offset stops an earlier item's position from carrying over.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		Analytics.sendCustomEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}

	final Radio43586 radio;
	final AudioItem item;
}
