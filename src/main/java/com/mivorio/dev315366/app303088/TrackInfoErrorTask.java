/*
 * Fills the track-info fields from the playlist item alone and opens dialog 2 for Radio43577,
 * after closing dialog 3 and resetting the old info. It then logs an analytics event naming the
 * error path.
 */
package com.mivorio.dev315366.app303088;

/**
 * Runs when reading metadata fails: dialog 2 shows only the item's title and description, with every
 * other field blank.
 */
final class TrackInfoErrorTask implements Runnable {
    final Radio43577 radio;
    final AudioItem item;

    TrackInfoErrorTask(Radio43577 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override // java.lang.Runnable
    public final void run() {
        radio.removeDialog(3);
        Radio43577.resetTrackInfo(radio);
        // The dialog is updated before the fields are filled, and showingTrackInfo is set just
        // before showDialog so that later code sees the info dialog as open.
        Radio43577.updateTrackInfoDialog(radio);
        radio.trackInfoTitle = this.item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = this.item.getDescription();
        Radio43577.refreshTrackInfoView(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Analytics.sendCustomEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
