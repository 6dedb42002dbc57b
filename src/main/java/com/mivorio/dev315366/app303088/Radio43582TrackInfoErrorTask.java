package com.mivorio.dev315366.app303088;

/**
 * Runnable for communicating an error to the user.
 */
final class Radio43582TrackInfoErrorTask implements Runnable {
	final Radio43582 radio;
	final AudioItem item;
	
	Radio43582TrackInfoErrorTask(Radio43582 dialog, AudioItem item) {
		this.radio = dialog;
		this.item = item;
	}
	/**
	 * Shows the info dialog with only the item's title and description when metadata could not be read;
	 * every other field is emptied.
	 */
	public final void run() {
		radio.removeDialog(3);
		Radio43582.resetTrackInfoFields(radio);
		Radio43582.hideTrackInfoLoading(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		Radio43582.applyTrackInfoViews(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		Analytics.sendCustomEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
