/*
 * Receives the metadata read for one item, fills the track-info fields from it, opens dialog 2 and
 * logs an analytics event marked as MediaMetadata.
 */
package com.mivorio.dev315366.app303088;

final class MetadataInfoListener implements TrackInfoListener {
	MetadataInfoListener(Radio43581 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackMetadata metadata) {
		radio.removeDialog(3);
		Radio43581.stopTrackInfoLoading(radio);
		radio.trackInfoTitle = item.getTitle();
		// A null metadata still opens the dialog, with artist, album and year left blank; the
		// title and description always come from the item.
		if (metadata != null) {
			radio.trackInfoArtist = metadata.getArtist();
			radio.trackInfoAlbum = metadata.getAlbum();
			radio.trackInfoYear = metadata.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		Radio43581.prepareTrackInfoDialog(radio);
		radio.showingTrackInfo = true;
		// Here the state is cleared after the dialog is prepared, whereas ErrorTrackInfoTask
		// clears it before the fields are written.
		Radio43581.clearTrackInfoState(radio);
		radio.showDialog(2);
		Analytics.sendCustomEvent("Radio", "Show Track Info", "MediaMetadata");
	}

	final Radio43581 radio;
	final AudioItem item;
}
