package com.mivorio.dev315366.app303088;

/**
 * Shows the track info dialog with only the item's title and image when its metadata
 * could not be read.
 */
final class Radio43587AssetErrorRunnable implements Runnable {
    /**
     * The item whose info is shown.
     */
    final AudioItem item;

    /**
     * The owning activity.
     */
    final Radio43587 radio;


    Radio43587AssetErrorRunnable(Radio43587 theradio, AudioItem theItem) {
        radio = theradio;
        item = theItem;
    }

    @Override
    public void run() {
        // Both pending tasks are cancelled first. Then every text field except the title is
        // blanked, so only title and image show.
        radio.removeDialog(3);
        radio.infoTask = null;
        radio.pendingTrackItem = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = "";
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // The dialog is shown only after all fields are set, as in the metadata callbacks.
        radio.showDialog(2);
        Analytics.sendCustomEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
