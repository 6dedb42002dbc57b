/*
 * Turns the result ArtworkTask delivers through onStreamInfo into the text fields of the radio's
 * track-info dialog, then shows that dialog. The title always starts from the item's title, and
 * the statistics block is either five formatted lines or empty when there is no data.
 */
package com.mivorio.dev315366.app303088;

/**
 * Fills the Radio43576 track info from stream statistics and opens dialog 2. Artist, album and
 * year are always blank here.
 */
final class ArtworkCallback implements StreamInfoListener {
    final Radio43576 radio;
    final AudioItem item;

    ArtworkCallback(Radio43576 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override // com.mivorio.dev315366.app303088.StreamInfoListener
    public final void onStreamInfo(StreamMetadata streamMetadata) {
        radio.removeDialog(3);
        Radio43576.resetTrackInfo(radio);
        // ArtworkTask returns StreamMetadata.empty() whenever the fetch or the parse fails, so
        // both null and that shared value mean there are no statistics to show.
        if (streamMetadata == null || streamMetadata == StreamMetadata.empty()) {
            radio.trackInfoTitle = this.item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String property = System.getProperty("line.separator");
            if (streamMetadata.getSongTitle().length() > 0) {
                // The song title follows after a blank line: an item titled "Station" with song
                // "Song" gives "Station", an empty line, then "Song".
                radio.trackInfoTitle = this.item.getTitle() + property + property + streamMetadata.getSongTitle();
            } else {
                radio.trackInfoTitle = this.item.getTitle();
            }
            // Five lines: online or offline; current and unique listeners; peak; max; bitrate.
            radio.trackInfoShoutcast = (streamMetadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline))
                    + property + radio.getString(R.string.metadata_current_listeners, Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners()))
                    + property + radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamMetadata.getPeakListeners()))
                    + property + radio.getString(R.string.metadata_max_listeners, Integer.valueOf(streamMetadata.getMaxListeners()))
                    + property + radio.getString(R.string.metadata_bitrate, Integer.valueOf(streamMetadata.getBitrate()));
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = this.item.getDescription();
        // Every field is filled before the view refresh, the dialog update and showDialog(2), so
        // the dialog opens with this item's values.
        Radio43576.refreshTrackInfoView(radio);
        radio.showingTrackInfo = true;
        Radio43576.updateTrackInfoDialog(radio);
        radio.showDialog(2);
        Analytics.sendCustomEvent("Radio", "Show Track Info", "7.html");
    }
}
