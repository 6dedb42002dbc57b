package com.mivorio.dev315366.app303088;

/**
 * Shows the media metadata of a playlist item in the track info dialog.
 */
final class Radio43588MediaMetadataCallback implements TrackInfoListener {
    /**
     * The item whose info is shown.
     */
    final AudioItem item;
    /**
     * The owning activity.
     */
    final Radio43588 radio;

    Radio43588MediaMetadataCallback(Radio43588 theradio, AudioItem theItem) {
        radio = theradio;
        item = theItem;
    }

    /**
     * Fills the track info fields from the collected metadata and shows the dialog.
     */
   @Override
   public void onTrackInfo(TrackMetadata trackMetadata) {
       // This follows the same order as the stream info path: dialog 3 is removed and info updates
       // are cancelled before the fields change.
       radio.removeDialog(3);
       Radio43588.clearTrackInfoTask(radio);
       radio.trackInfoTitle = item.getTitle();
       // A null result leaves only title and image; the three text fields are blanked rather than
       // kept from an earlier item.
       if (trackMetadata != null) {
           radio.trackInfoArtist = trackMetadata.getArtist();
           radio.trackInfoAlbum = trackMetadata.getAlbum();
           radio.trackInfoYear = trackMetadata.getYear();
       } else {
           radio.trackInfoArtist = "";
           radio.trackInfoAlbum = "";
           radio.trackInfoYear = "";
       }
       // Cleared so stream info from an earlier item never appears beside file metadata.
       radio.trackInfoShoutcast = "";
       radio.trackInfoDescription = item.getDescription();
       Radio43588.resetTrackInfoScrollY(radio);
       radio.showingTrackInfo = true;
       Radio43588.clearTrackInfoItem(radio);
       radio.showDialog(2);
       Analytics.sendCustomEvent("Radio", "Show Track Info", "MediaMetadata");
   }
}
