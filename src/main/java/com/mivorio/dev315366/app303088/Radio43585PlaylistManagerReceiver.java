/*
 * Applies playlist-manager broadcasts to the Radio43585 screen. For a loaded or expanded playlist
 * it takes Radio43585_PlaylistManager's shared copy and gives it repeat off and the screen's
 * playlist mode. It then syncs the playlist, shows it in the list and, when allowed, pushes it to
 * the audio service. A playlist that did not load triggers expandPlaylist, and an expansion error
 * hides the refresh progress.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43585PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio43585 radio;

    public Radio43585PlaylistManagerReceiver(Radio43585 radio)
    {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        boolean updateService;
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app303088.Radio43585.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            updateService = true;
            // Decided against the old local playlist, before it is replaced. Examples: no service
            // gives false, and a service with no playlist gives true. A service whose playlist
            // isSamePlaylist rejects against the local one gives false. A true value also ensures
            // audioService is non-null at the push below.
            if (radio.audioService == null
                    || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist))
                updateService = false;
            RepeatMode rep = RepeatMode.OFF;
            PlaylistMode mode = radio.getPlaylistMode();
            Playlist playlist = Radio43585_PlaylistManager.getSharedPlaylist();
            // A null shared playlist leaves the screen's playlist and the service untouched.
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(rep);
                radio.playlist.setPlaylistMode(mode);
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshListAdapter(radio.getListView());
                // Only the loaded case saves the playlist and refreshes the progress display; the
                // expanded case does neither.
                radio.savePlaylist();
                if (updateService) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
                radio.updateProgressDisplay();
                // A paused service makes its time display blink.
                if (radio.audioService != null && radio.isPlaylistActive()
                        && radio.audioService.getState() == PlayerState.Paused) {
                    radio.startProgressTimer();
                }
            }
        } else if ("com.mivorio.dev315366.app303088.Radio43585.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            radio.expandPlaylist();
        } else if ("com.mivorio.dev315366.app303088.Radio43585.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            updateService = true;
            if (radio.audioService == null
                    || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().isSamePlaylist(radio.playlist))
                updateService = false;
            RepeatMode rep = RepeatMode.OFF;
            PlaylistMode mode = radio.getPlaylistMode();
            Playlist playlist = Radio43585_PlaylistManager.getSharedPlaylist();
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(rep);
                radio.playlist.setPlaylistMode(mode);
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshListAdapter(radio.getListView());
                if (updateService) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
            }
            // Runs whether or not a shared playlist was available, so every expanded broadcast
            // ends the refresh indicator.
            radio.hideRefreshProgress();
        } else if (!"com.mivorio.dev315366.app303088.Radio43585.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev315366.app303088.Radio43585.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.STATUS");
            if (status != null) {
                PlaylistStatus playlistStatus;
                // An unknown status name ends handling; of the known ones only ERROR_EXPANDING has
                // an effect.
                try {
                    playlistStatus = PlaylistStatus.valueOf(status);
                } catch (IllegalArgumentException _ex) {
                    return;
                }
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
