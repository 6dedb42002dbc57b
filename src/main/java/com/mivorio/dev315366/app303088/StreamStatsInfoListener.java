/*
 * Builds dialog 2's text for a stream from its status metadata. The title gains the current song,
 * and the shoutcast field becomes five lines giving the status, listeners, peak, maximum and
 * bitrate. Null or empty metadata falls back to the item title with a blank shoutcast field.
 * Artist, album and year are always blank here, and the rest of the flow matches the other
 * track-info callbacks: close dialog 3, reset, fill, refresh, set the flag, show and log.
 */
package com.mivorio.dev315366.app303088;

final class StreamStatsInfoListener implements StreamInfoListener {
    final Radio43577 radio;
    final AudioItem item;

    StreamStatsInfoListener(Radio43577 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override // com.mivorio.dev315366.app303088.StreamInfoListener
    public final void onStreamInfo(StreamMetadata streamMetadata) {
        radio.removeDialog(3);
        Radio43577.resetTrackInfo(radio);
        // Compared by reference with empty(), so only that exact instance counts as no data.
        if (streamMetadata == null || streamMetadata == StreamMetadata.empty()) {
            radio.trackInfoTitle = this.item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            // Parts are joined with the platform line separator; e.g. item title Jazz FM and song
            // Blue give Jazz FM, a blank line, then Blue.
            String property = System.getProperty("line.separator");
            if (streamMetadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = this.item.getTitle() + property + property + streamMetadata.getSongTitle();
            } else {
                radio.trackInfoTitle = this.item.getTitle();
            }
            StringBuilder stringBuilder = new StringBuilder();
            // Any nonzero status reads as online and zero as offline. The current and unique
            // listener counts share one line, so status 1, listeners 12 and 9, peak 40, max 100
            // and bitrate 128 give five lines, each formatted by its string resource.
            radio.trackInfoShoutcast = stringBuilder.append(streamMetadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)).append(property).append(radio.getString(R.string.metadata_current_listeners, Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners()))).append(property).append(radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamMetadata.getPeakListeners()))).append(property).append(radio.getString(R.string.metadata_max_listeners, Integer.valueOf(streamMetadata.getMaxListeners()))).append(property).append(radio.getString(R.string.metadata_bitrate, Integer.valueOf(streamMetadata.getBitrate()))).toString();
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = this.item.getDescription();
        Radio43577.refreshTrackInfoView(radio);
        radio.showingTrackInfo = true;
        Radio43577.updateTrackInfoDialog(radio);
        radio.showDialog(2);
        Analytics.sendCustomEvent("Radio", "Show Track Info", "7.html");
    }
}
