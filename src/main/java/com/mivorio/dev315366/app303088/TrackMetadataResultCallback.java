/*
 * Fills the track info fields from track metadata for one item, then swaps the loading dialog 3
 * for dialog 2 and clears the task and pending item.
 */
package com.mivorio.dev315366.app303088;

/**
 * Callback for track info loading.
 */
final class TrackMetadataResultCallback implements TrackInfoListener {
	final Radio43583 radio;
	final AudioItem item;
	
	TrackMetadataResultCallback(Radio43583 dialog, AudioItem item) {
    	this.radio = dialog;
    	this.item = item;
    }

	@Override
    public final void onTrackInfo(TrackMetadata metadata) {
    	radio.removeDialog(3);
    	radio.trackInfoTask = null;
		final AudioItem item = this.item;
		radio.trackInfoTitle = item.getTitle();
		// Null metadata leaves artist, album and year blank rather than null.
		if (metadata != null) {
			radio.trackInfoArtist = metadata.getArtist();
			radio.trackInfoAlbum = metadata.getAlbum();
			radio.trackInfoYear = metadata.getYear();
		}
		else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		// Shoutcast text is cleared so no earlier stream details stay in the dialog.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingTrackInfoItem = null;
		radio.showDialog(2);
		Analytics.sendCustomEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
