package com.mivorio.dev315366.app303088;

/**
 * Shows the SHOUTcast stream info (7.html) of a playlist item in the track info dialog.
 */
final class Radio43587StreamInfoCallback implements StreamInfoListener {
    /**
     * The item whose info is shown.
     */
    final AudioItem item;
    /**
     * The owning activity.
     */
    final Radio43587 radio;

    Radio43587StreamInfoCallback(Radio43587 theradio, AudioItem theItem) {
        radio = theradio;
        item = theItem;
    }

    /**
     * Fills the track info fields from the stream info and shows the dialog.
     */
    @Override
    public final void onStreamInfo(StreamMetadata streamMetadata) {
        // On both branches dialog 3 is removed and info updates are cancelled before any track
        // info field is filled.
        radio.removeDialog(3);
        radio.infoTask = null;
        // This is a reference comparison. Only the shared empty() instance counts as no info; any
        // other instance, even one with blank fields, is shown.
        if (streamMetadata != null && streamMetadata != StreamMetadata.empty()) {

            // Stream info received
            final String newLine = System.getProperty("line.separator");
            // getSongTitle() must not return null here. With title "Jazz FM" and song "Tune" the
            // result is "Jazz FM", a blank line, then "Tune".
            if (streamMetadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + newLine + newLine + streamMetadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Any nonzero status reads as online. The five parts are joined with the platform line
            // separator, one per line.
            radio.trackInfoShoutcast = (streamMetadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + newLine +
                    radio.getString(R.string.metadata_current_listeners, streamMetadata.getCurrentListeners(), streamMetadata.getUniqueListeners()) + newLine +
                    radio.getString(R.string.metadata_peak_listeners, streamMetadata.getPeakListeners()) + newLine +
                    radio.getString(R.string.metadata_max_listeners, streamMetadata.getMaxListeners()) + newLine +
                    radio.getString(R.string.metadata_bitrate, streamMetadata.getBitrate());
        } else {

            // No stream info available
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Stream info has no artist, album or year, so they are blanked to keep an earlier item's
        // values out of the dialog.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTrackItem = null;
        // Every field is set before showDialog(2), so the dialog sees this item's values when it
        // is prepared.
        radio.showDialog(2);
        Analytics.sendCustomEvent("Radio", "Show Track Info", "7.html");


    }
}
