/*
 * Handles playlist manager broadcasts for the Radio43581 screen. Loaded and expanded playlists go
 * through syncPlayers, which installs the manager's current playlist on the screen and, where
 * allowed, on the audio service. A failed load asks the screen to expand, while an expansion or an
 * error with status ERROR_EXPANDING hides the refresh progress. Saved notices are ignored.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43581PlaylistManagerReceiver extends BroadcastReceiver
    {
        final Radio43581 activity;

        public Radio43581PlaylistManagerReceiver(Radio43581 activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.mivorio.dev315366.app303088.Radio43581.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                syncPlayers(true);
            }
            else if ("com.mivorio.dev315366.app303088.Radio43581.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
                activity.expandPlaylist();
            else if ("com.mivorio.dev315366.app303088.Radio43581.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                syncPlayers(false);
                // The progress is hidden after syncing even if no playlist came back.
                activity.hideRefreshProgress();
            }
            else if (!"com.mivorio.dev315366.app303088.Radio43581.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
                if ("com.mivorio.dev315366.app303088.Radio43581.PlaylistManager.broadcast.ERROR".equals(action))
                {
                    String status = intent.getStringExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.STATUS");

                    if (status != null)
                    {
                        // valueOf throws IllegalArgumentException for a status name outside
                        // PlaylistStatus.
                        PlaylistStatus ps = PlaylistStatus.valueOf(status);

                        switch (ps)
                        {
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

        // A loaded playlist is also saved and updates the now playing views; an expanded one is not.
        private void syncPlayers(boolean loaded)
        {
            // Computed before the screen's playlist is replaced: true only when a service exists
            // and holds no playlist or the screen's old one, so a service playing a different
            // playlist keeps it.
            boolean isServicePlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeat = RepeatMode.OFF;
            PlaylistMode mode = activity.getPlaylistMode();
            // The manager may have no current playlist, and then neither the screen nor the
            // service changes.
            Playlist latestPlaylist = Radio43581_PlaylistManager.getCurrentPlaylist();

            if (latestPlaylist != null)
            {
                activity.playlist = latestPlaylist;
                // Repeat is always forced off and the mode is copied from the screen before the
                // playlist is shared.
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlaylistMode(mode);

                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());

                if (loaded)
                    activity.savePlaylist();

                if (isServicePlaylist)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }

                if (loaded)
                {
                    activity.updateNowPlayingUi();

                    // A service paused on this playlist gets the time blink started again.
                    if ((activity.audioService != null) &&
                            activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlayerState.Paused)
                    {
                        activity.startTimeBlink();
                    }
                }
            }
        }
    }
