/*
 * Fills the track fields from metadata, then replaces dialog 3 with dialog 2. With a null result,
 * artist, album and year are blank. The title and description come from the item, and
 * trackShoutcast is always cleared so no stream status remains.
 */
package com.mivorio.dev315366.app303088;

final class Radio43580TrackInfoCallback implements TrackInfoListener {
  final Radio43580 radio;
  final AudioItem item;

  Radio43580TrackInfoCallback(final Radio43580 ar, final AudioItem i) {
    radio = ar;
    item = i;
  }

  @Override
  public void onTrackInfo(final TrackMetadata result) {
    radio.removeDialog(3);
    radio.removeContentView();
    radio.trackTitle = item.getTitle();
    if (result != null) {
      radio.trackArtist = result.getArtist();
      radio.trackAlbum = result.getAlbum();
      radio.trackYear = result.getYear();
    } else {
      radio.trackArtist = "";
      radio.trackAlbum = "";
      radio.trackYear = "";
    }
    radio.trackShoutcast = "";
    radio.trackDescription = item.getDescription();
    radio.inflateViewStub();
    radio.showingTrackInfo = true;
    radio.dismissInGameOverlay();
    radio.showDialog(2);
    Analytics.sendCustomEvent("Radio", "Show Track Info", "MediaMetadata");
  }
}
