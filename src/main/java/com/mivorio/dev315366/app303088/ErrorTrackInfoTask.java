/*
 * Runs after a track-info load fails. It ends the loading state, fills the track-info fields from
 * the item, opens dialog 2 and logs an analytics event marked as an error.
 */
package com.mivorio.dev315366.app303088;

final class ErrorTrackInfoTask implements Runnable {
	ErrorTrackInfoTask(Radio43581 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		// After a failure the dialog still opens, showing only the item's title and description.
		radio.removeDialog(3);
		Radio43581.stopTrackInfoLoading(radio);
		Radio43581.clearTrackInfoState(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		Radio43581.prepareTrackInfoDialog(radio);
		// The flag goes true before dialog 2 opens; DismissClickListener and DismissCancelListener
		// set it back to false.
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		Analytics.sendCustomEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}

	final Radio43581 radio;
	final AudioItem item;
}
