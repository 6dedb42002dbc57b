package com.mivorio.dev315366.app303088;

/**
 * On failure the dialog still opens, showing only the item's title and description with every other field
 * blank.
 */
final class Radio43579TrackInfoErrorRunnable implements Runnable {
  final Radio43579 radio;
  final AudioItem item;

  Radio43579TrackInfoErrorRunnable(final Radio43579 ar, final AudioItem i) {
    radio = ar;
    item = i;
  }

  @Override
  public void run() {
    radio.removeDialog(3);
    radio.removeContentView();
    radio.dismissInGameOverlay();
    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    radio.inflateViewStub();
    radio.showingTrackInfo = true;
    radio.showDialog(2);
    Analytics.sendCustomEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
