/*
 * Handles a track metadata result: it removes dialog 3, clears the lookup state, fills the
 * activity's track info fields and shows dialog 2.
 */
package com.mivorio.dev315366.app303088;

final class MediaMetadataCallback
        implements TrackInfoListener {

    /**
     * Keeps the screen and the item whose info was requested. The title and description come from
     * that item, not from the metadata.
     */
    MediaMetadataCallback(Radio43578 fragment, AudioItem audioItem) {
        activity = fragment;
        item = audioItem;
    }

    public final void onTrackInfo(TrackMetadata metadata) {
        activity.removeDialog(3);
        Radio43578.clearInfoLoader(activity);
        activity.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog, with artist, album and year blank.
        if (metadata != null) {
            activity.trackInfoArtist = metadata.getArtist();
            activity.trackInfoAlbum = metadata.getAlbum();
            activity.trackInfoYear = metadata.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The stream statistics text is blanked so that text set by a stream info lookup does not
        // carry over.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Radio43578.resetTrackInfoScrollY(activity);
        activity.showingTrackInfo = true;
        Radio43578.clearGettingTrackInfo(activity);
        activity.showDialog(2);
        Analytics.sendCustomEvent("Radio", "Show Track Info", "MediaMetadata");
    }

    private final Radio43578 activity;
    private final AudioItem item;
}
