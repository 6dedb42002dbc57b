/*
 * Fills the activity's track info fields from a metadata result, then replaces dialog 3 with
 * dialog 2. A null result leaves artist, album and year blank. The title and description always
 * come from the item, and trackInfoShoutcast is always cleared, so an earlier value is not shown.
 */
package com.mivorio.dev315366.app303088;

final class Radio43579TrackInfoCallback implements TrackInfoListener {
  final Radio43579 radio;
  final AudioItem item;

  Radio43579TrackInfoCallback(final Radio43579 ar, final AudioItem i) {
    radio = ar;
    item = i;
  }

  @Override
  public void onTrackInfo(final TrackMetadata result) {
    radio.removeDialog(3);
    radio.removeContentView();
    radio.trackInfoTitle = item.getTitle();
    if (result != null) {
      radio.trackInfoArtist = result.getArtist();
      radio.trackInfoAlbum = result.getAlbum();
      radio.trackInfoYear = result.getYear();
    } else {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    radio.inflateViewStub();
    radio.showingTrackInfo = true;
    radio.dismissInGameOverlay();
    radio.showDialog(2);
    Analytics.sendCustomEvent("Radio", "Show Track Info", "MediaMetadata");
  }
}
