/*
 * Builds the track title and stream status text from stream metadata, then replaces dialog 3 with
 * dialog 2.
 */
package com.mivorio.dev315366.app303088;

final class Radio43580MetadataCallback implements StreamInfoListener {
  final Radio43580 radio;
  final AudioItem item;

  Radio43580MetadataCallback(final Radio43580 ar, final AudioItem i) {
    radio = ar;
    item = i;
  }

  @Override
  public void onStreamInfo(final StreamMetadata result) {
    radio.removeDialog(3);
    radio.removeContentView();
    // empty() is compared by reference, so only that instance counts as no data, and it gets the
    // bare title and a blank status.
    if ((result != null) && (result != StreamMetadata.empty())) {
      final String newLine = System.getProperty("line.separator");
      // Example: title "Station" with song "Tune" gives "Station", a blank line, then "Tune"; an
      // empty song gives "Station" alone.
      if (result.getSongTitle().length() > 0) {
        radio.trackTitle = item.getTitle() + newLine + newLine + result.getSongTitle();
      } else {
        radio.trackTitle = item.getTitle();
      }
      // Five lines: online or offline by a nonzero status, current and unique listeners, peak, max
      // and bitrate.
      radio.trackShoutcast = (result.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline))
          + newLine + radio.getString(R.string.metadata_current_listeners, result.getCurrentListeners(), result.getUniqueListeners()) + newLine
          + radio.getString(R.string.metadata_peak_listeners, result.getPeakListeners()) + newLine
          + radio.getString(R.string.metadata_max_listeners, result.getMaxListeners()) + newLine
          + radio.getString(R.string.metadata_bitrate, result.getBitrate());
    } else {
      radio.trackTitle = item.getTitle();
      radio.trackShoutcast = "";
    }
    // Stream metadata has no artist, album or year, so these are always blanked.
    radio.trackArtist = "";
    radio.trackAlbum = "";
    radio.trackYear = "";
    radio.trackDescription = item.getDescription();
    radio.inflateViewStub();
    radio.showingTrackInfo = true;
    radio.dismissInGameOverlay();
    radio.showDialog(2);
    Analytics.sendCustomEvent("Radio", "Show Track Info", "7.html");
  }
}
