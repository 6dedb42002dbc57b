/*
 * Fallback for a failed track info lookup: closes dialog 3, clears the loader and in-progress
 * state, and opens dialog 2 with only the item's title and description.
 */
package com.mivorio.dev315366.app303088;

final class Radio43578TrackInfoErrorTask
        implements Runnable {

    Radio43578TrackInfoErrorTask(Radio43578 fragment, AudioItem audioItem) {
        activity = fragment;
        item = audioItem;
    }

    public final void run() {
        activity.removeDialog(3);
        Radio43578.clearInfoLoader(activity);
        Radio43578.clearGettingTrackInfo(activity);
        activity.trackInfoTitle = item.getTitle();
        // Artist, album, year and Shoutcast stay blank because no metadata was read.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Radio43578.resetTrackInfoScrollY(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        // The label tells this error path apart from the metadata path.
        Analytics.sendCustomEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    private final Radio43578 activity;
    private final AudioItem item;
}
