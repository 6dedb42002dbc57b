package com.mivorio.dev315366.app303088;

/**
 * On failure the dialog still opens, showing only the item's title and description with other fields
 * blank.
 */
final class Radio43580TrackInfoErrorRunnable implements Runnable {
  final Radio43580 radio;
  final AudioItem item;

  Radio43580TrackInfoErrorRunnable(final Radio43580 ar, final AudioItem i) {
    radio = ar;
    item = i;
  }

  @Override
  public void run() {
    radio.removeDialog(3);
    radio.removeContentView();
    radio.dismissInGameOverlay();
    radio.trackTitle = item.getTitle();
    radio.trackArtist = "";
    radio.trackAlbum = "";
    radio.trackYear = "";
    radio.trackShoutcast = "";
    radio.trackDescription = item.getDescription();
    radio.inflateViewStub();
    radio.showingTrackInfo = true;
    radio.showDialog(2);
    Analytics.sendCustomEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
