/*
 * Handles playlist manager broadcasts for one Radio43576 activity. On PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED it takes the manager's current playlist and installs it in the activity with
 * repeat off and the activity's order, passes it to applyPlaylistToService, and redraws the list.
 * Both branches then replace the service's playlist if the service had none or held the same one
 * as before. LOADED also saves, refreshes now-playing and may restart the ticker, while EXPANDED
 * always hides the refresh spinner. NOT_LOADED falls back to expandPlaylist, SAVED does nothing,
 * and ERROR hides the spinner only for ERROR_EXPANDING.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43576PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * The activity whose playlist, service and views every branch reads and changes. It is set
     * once in the constructor and is used without a null check.
     */
    final Radio43576 activity;

    public Radio43576PlaylistManagerReceiver(Radio43576 outerInstance) {
        activity = outerInstance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is compared against fixed action strings with the literal first, so a null or
        // unknown action matches no branch and has no effect.
        String match = intent.getAction();
        if ("com.mivorio.dev315366.app303088.Radio43576.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(match)) {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the old one.
            boolean replacePlaylistOnServiceIfTheyAreTheSame = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            // Loaded and expanded playlists both get repeat OFF and the current order before
            // reaching the service.
            RepeatMode loopMode = RepeatMode.OFF;
            PlaylistMode order = activity.getPlaylistOrder();
            // The playlist is read from the manager's static current playlist, not from the
            // intent's extras.
            Playlist updatedPlaylist = Radio43576_PlaylistManager.getCurrentPlaylist();
            // When the manager has no playlist, nothing is changed and nothing is saved.
            if (updatedPlaylist != null) {
                activity.playlist = updatedPlaylist;
                activity.playlist.setRepeatMode(loopMode);
                activity.playlist.setPlaylistMode(order);
                activity.applyPlaylistToService(activity.playlist);
                activity.refreshList(activity.getListView());
                // A loaded playlist is saved again through the manager.
                activity.savePlaylist();
                // The service's playlist is replaced only if the service had none or held the same
                // playlist as the activity before the swap. For example, a service holding a
                // different playlist keeps it and is not refreshed.
                if (replacePlaylistOnServiceIfTheyAreTheSame) {
                    // A true flag means audioService was non-null when the flag was computed.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                activity.updateNowPlaying();
                // A paused service restarts the time blinking that updateNowPlaying does not
                // handle.
                if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
                    if (activity.audioService.getState() == PlayerState.Paused) {
                        // The ticker is started only if it exists, so a null progressTicker skips
                        // the restart.
                        if (activity.progressTicker != null) {
                            activity.progressTicker.start();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev315366.app303088.Radio43576.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(match)) {
            // failed to load a previously saved playlist - try from fresh
            activity.expandPlaylist();
        } else if ("com.mivorio.dev315366.app303088.Radio43576.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(match)) {
            // Same check as the loaded branch, also taken before activity.playlist is replaced.
            boolean replacePlaylistOnServiceIfTheyAreTheSame = (activity.audioService !=
                    null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            RepeatMode loopMode = RepeatMode.OFF;
            PlaylistMode order = activity.getPlaylistOrder();
            Playlist updatedPlaylist = Radio43576_PlaylistManager.getCurrentPlaylist();
            if (updatedPlaylist != null) {
                activity.playlist = updatedPlaylist;
                activity.playlist.setRepeatMode(loopMode);
                activity.playlist.setPlaylistMode(order);
                activity.applyPlaylistToService(activity.playlist);
                activity.refreshList(activity.getListView());
                if (replacePlaylistOnServiceIfTheyAreTheSame) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // The spinner is hidden even when the manager returned no playlist.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev315366.app303088.Radio43576.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(match)) {
        } else if ("com.mivorio.dev315366.app303088.Radio43576.PlaylistManager.broadcast.ERROR".equals(match)) {
            // A missing STATUS extra ends the branch without any change.
            String statusName = intent.getStringExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws for an unknown status name. Only ERROR_EXPANDING hides the
                // spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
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
