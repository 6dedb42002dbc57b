/*
 * Shown when an item's metadata cannot be read: clears the task and pending item, fills the info
 * fields with only the item's title and description, and shows dialog 2.
 */
package com.mivorio.dev315366.app303088;

/**
 * Runnable for communicating an error to the user.
 */
final class ErrorMetadataTask implements Runnable {
	final Radio43583 radio;
	final AudioItem item;	
	
	ErrorMetadataTask(Radio43583 dialog, AudioItem item) {
		this.radio = dialog;
		this.item = item;
	}
	public final void run() {
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.pendingTrackInfoItem = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// Zero makes the scroll restore in ScrollToTopTask start the new info at the top.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		Analytics.sendCustomEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
