/*
 * Handles a stream info result. It removes dialog 3 and clears the lookup state, then builds the
 * title and a multi-line status text from the metadata. It blanks artist, album and year and shows
 * dialog 2. A null or empty result still shows the dialog with only the item's title and
 * description.
 */
package com.mivorio.dev315366.app303088;

final class TrackInfoCallback
        implements StreamInfoListener {

    TrackInfoCallback(Radio43578 playListFragment, AudioItem item) {
        radio = playListFragment;
        this.item = item;
    }

    public final void onStreamInfo(StreamMetadata metadata) {
        radio.removeDialog(3);
        Radio43578.clearInfoLoader(radio);
        // Both null and the empty metadata object take the else branch.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineBreak = System.getProperty("line.separator");
            // A non-empty song title goes under the item title after a blank line, so title T and
            // song S give T, an empty line, then S.
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = (new StringBuilder(String.valueOf(item.getTitle()))).append(lineBreak).append(lineBreak).append(metadata.getSongTitle()).toString();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Any non-zero status reads as online, and zero reads as offline.
            String status = metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline);
            String currentListeners = radio.getString(R.string.metadata_current_listeners, new Object[]{
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())
            });
            String peakListeners = radio.getString(R.string.metadata_peak_listeners, new Object[]{
                    Integer.valueOf(metadata.getPeakListeners())
            });
            String maxListeners = radio.getString(R.string.metadata_max_listeners, new Object[]{
                Integer.valueOf(metadata.getMaxListeners())
            });
            String bitrate = radio.getString(R.string.metadata_bitrate, new Object[]{
                Integer.valueOf(metadata.getBitrate())
            });
            // Five lines joined by the platform line separator (status, current and unique
            // listeners, peak, max and bitrate), with no trailing separator.
            radio.trackInfoShoutcast = (new StringBuilder(String.valueOf(status))).append(lineBreak).append(currentListeners).append(lineBreak).append(peakListeners).append(lineBreak).append(maxListeners).append(lineBreak).append(bitrate).toString();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Stream results carry no artist, album or year, so these are blanked rather than left
        // from a metadata lookup.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        Radio43578.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        Radio43578.clearGettingTrackInfo(radio);
        radio.showDialog(2);
        Analytics.sendCustomEvent("Radio", "Show Track Info", "7.html");
    }

    private final Radio43578 radio;
    private final AudioItem item;
}
