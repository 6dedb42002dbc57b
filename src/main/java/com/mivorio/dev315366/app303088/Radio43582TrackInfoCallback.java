/*
 * Handles a finished metadata load for Radio43582. It closes the loading dialog, resets and
 * refills the track-info fields, applies them to the views, shows the info dialog and logs an
 * analytics event.
 */
package com.mivorio.dev315366.app303088;

/** 
 * Callback for track info loading.
 */
final class Radio43582TrackInfoCallback implements TrackInfoListener {
	final Radio43582 radio;
	final AudioItem item;
	
	Radio43582TrackInfoCallback(Radio43582 dialog, AudioItem item) {
		this.radio = dialog;
		this.item = item;
	}
	@Override
	public final void onTrackInfo(TrackMetadata metadata) {
		radio.removeDialog(3);
		// The reset comes first so that no field from a previous track survives.
		Radio43582.resetTrackInfoFields(radio);
		final AudioItem item = this.item;
		radio.trackInfoTitle = item.getTitle();
		// A null result still opens the info dialog, with only title and description set.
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
		// This path has no stream status block, so the status text is always emptied.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		Radio43582.applyTrackInfoViews(radio);
		radio.showingTrackInfo = true;
		Radio43582.hideTrackInfoLoading(radio);
		radio.showDialog(2);
		Analytics.sendCustomEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
