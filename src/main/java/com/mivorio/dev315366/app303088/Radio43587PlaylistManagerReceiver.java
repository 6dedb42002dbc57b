package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver class for the PlaylistManager, used to load a playlist or expand it.
 */

public class Radio43587PlaylistManagerReceiver extends BroadcastReceiver {
    // The container Activity
    final Radio43587 activity;

    /**
     * Create a new instance of BroadcastReceiver.
     * @param radio43587 The enclosing Activity.
     */

    public Radio43587PlaylistManagerReceiver(Radio43587 radio43587) {
        activity = radio43587;
    }

    /**
     * Receiver which is invoked when the PlaylistManager service broadcasts intents.
     * @param context The broadcasting context.
     * @param intent The intent received by the receiver.
     */

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isSamePlaylist is computed before activity.playlist is replaced, so it compares the
        // service with the old list. It is also true when the service has no playlist.
        if ("com.mivorio.dev315366.app303088.Radio43587.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // True if the player should be given the new playlist
            boolean isSamePlaylist =
                (activity.audioService != null) &&
                ((activity.audioService.getPlaylist() == null) ||
                 activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            // Every loaded list gets repeat forced OFF, and its shuffle mode comes from
            // getPlaylistMode.
            RepeatMode repeatMode = RepeatMode.OFF;

            PlaylistMode mode = activity.getPlaylistMode();

            // The loaded list arrives through the manager's static slot. If it is null, nothing
            // changes.
            Playlist newList = Radio43587_PlaylistManager.getCurrentPlaylist();

            if (newList != null) {
                activity.playlist = newList;

                // Set the repeat and shuffle modes onto the loaded playlist
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(mode);

                // Sync the playlist state to the player
                activity.syncServicePlaylist(activity.playlist);

                // Refresh the list
                activity.refreshList(activity.getListView());

                // Save the playlist
                activity.savePlaylist();

                // audioService is non-null here because isSamePlaylist requires it.
                if (isSamePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }

                activity.updateNowPlaying();

                // A paused player keeps the time blinking after the reload.
                if ((activity.audioService != null) &&
                    activity.isPlayingPlaylist() &&
                    (activity.audioService.getState() == PlayerState.Paused)) {
                    if (activity.seekUpdater != null) {
                        activity.seekUpdater.start();
                    }
                }
            }
        } else if ("com.mivorio.dev315366.app303088.Radio43587.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Not loaded, so expand the list
            activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app303088.Radio43587.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do
        } else if ("com.mivorio.dev315366.app303088.Radio43587.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // True if the player should be given the new playlist
            boolean isSamePlaylist =
                (activity.audioService != null) &&
                ((activity.audioService.getPlaylist() == null) ||
                 activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            // Same as for a loaded list: repeat is forced OFF and shuffle comes from
            // getPlaylistMode.
            RepeatMode repeatMode = RepeatMode.OFF;

            PlaylistMode mode = activity.getPlaylistMode();

            Playlist newList = Radio43587_PlaylistManager.getCurrentPlaylist();

            if (newList != null) {
                activity.playlist = newList;

                // Set the repeat and shuffle modes onto the loaded playlist
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(mode);

                // Sync the playlist state to the player
                activity.syncServicePlaylist(activity.playlist);

                // Refresh the list
                activity.refreshList(activity.getListView());

                if (isSamePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }

            // Runs even when no list arrived, so the spinner always stops.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev315366.app303088.Radio43587.PlaylistManager.broadcast.ERROR".equals(action)) {
            String errorState =
                intent.getStringExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.STATUS");
            if (errorState != null) {
                // The STATUS extra must be a PlaylistStatus name. Only ERROR_EXPANDING needs
                // action, which is hiding the spinner.
                PlaylistStatus state = PlaylistStatus.valueOf(errorState);

                // If it's ERROR_EXPANDING then make sure to hide the progress indicator
                switch (state) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
