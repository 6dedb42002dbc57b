/*
 * Receives the looked-up metadata for one AudioItem, replaces Radio43577's track info fields with
 * it and the item's own title and description, and opens dialog 2 after removing dialog 3.
 */
package com.mivorio.dev315366.app303088;

final class Radio43577TrackInfoListener implements TrackInfoListener {
    final Radio43577 radio;
    final AudioItem item;

    Radio43577TrackInfoListener(Radio43577 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override // com.mivorio.dev315366.app303088.TrackInfoListener
    public final void onTrackInfo(TrackMetadata trackMetadata) {
        // Dialog 3 is removed and old values are reset before any field is written, so nothing
        // from an earlier track survives.
        radio.removeDialog(3);
        Radio43577.resetTrackInfo(radio);
        radio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with only the title and description and a blank
        // artist, album and year.
        if (trackMetadata != null) {
            radio.trackInfoArtist = trackMetadata.getArtist();
            radio.trackInfoAlbum = trackMetadata.getAlbum();
            radio.trackInfoYear = trackMetadata.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // No Shoutcast value comes from metadata, so it is always blank on this path.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = this.item.getDescription();
        // All fields are set before the view refresh and showDialog(2), so the dialog opens with
        // this item's values.
        Radio43577.refreshTrackInfoView(radio);
        radio.showingTrackInfo = true;
        Radio43577.updateTrackInfoDialog(radio);
        radio.showDialog(2);
        Analytics.sendCustomEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
