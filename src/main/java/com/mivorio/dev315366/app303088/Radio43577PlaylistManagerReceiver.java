/*
 * Reacts to each manager action for one Radio43577. On PLAYLIST_LOADED and PLAYLIST_EXPANDED it
 * takes the manager's current playlist and installs it with repeat off and the activity's current
 * mode. It then passes the playlist to replaceServicePlaylist and redraws the list. Both branches
 * also hand the playlist to the service if the service had none or held the same one. LOADED also
 * saves, refreshes now-playing and restarts the ticker for a paused service. NOT_LOADED expands
 * instead, SAVED is ignored, and ERROR hides the spinner only for ERROR_EXPANDING.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Installs playlists produced by the playlist manager service and drives the refresh spinner.
 */
public class Radio43577PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The activity every branch updates. It is assigned once in the constructor.
     */
    final Radio43577 radio;

    @Override
    public void onReceive(Context context, Intent i) {
        String action = i.getAction();
        if ("com.mivorio.dev315366.app303088.Radio43577.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the playlist field is replaced, so it compares the service's
            // playlist with the old one.
            boolean syncAudioService = this.radio.audioService != null && (this.radio.audioService.getPlaylist() == null || this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist));
            // Both install branches force repeat off, whatever the saved playlist held.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = this.radio.currentPlaylistMode();
            Playlist newPlaylist = Radio43577_PlaylistManager.getCurrentPlaylist();
            // A null playlist from the manager leaves the activity, service and list untouched. In
            // the expanded branch, the spinner is still hidden.
            if (newPlaylist != null) {
                this.radio.playlist = newPlaylist;
                this.radio.playlist.setRepeatMode(repeatMode);
                this.radio.playlist.setPlaylistMode(playlistMode);
                this.radio.replaceServicePlaylist(this.radio.playlist);
                this.radio.refreshList(this.radio.getListView());
                // The newly loaded playlist is saved again after it is installed.
                this.radio.savePlaylist();
                // true only if the service had no playlist or held the same one as the old
                // activity playlist, so a service playing another list keeps it.
                if (syncAudioService) {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.refreshPlaylist();
                }
                this.radio.updateNowPlaying();
                // The ticker is restarted only when the service is paused on this activity's
                // playlist, which matches the Paused handling in the audio service receiver.
                if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlayerState.Paused) {
                    this.radio.startProgressTicker();
                }
            }
        } else if ("com.mivorio.dev315366.app303088.Radio43577.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist was usable, so the playlist is expanded from its sources instead.
            this.radio.expandPlaylist();
        } else if ("com.mivorio.dev315366.app303088.Radio43577.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Taken before the field swap, as in the loaded branch.
            boolean syncAudioService = this.radio.audioService != null && (this.radio.audioService.getPlaylist() == null || this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = this.radio.currentPlaylistMode();
            Playlist newPlaylist = Radio43577_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                this.radio.playlist = newPlaylist;
                this.radio.playlist.setRepeatMode(repeatMode);
                this.radio.playlist.setPlaylistMode(playlistMode);
                this.radio.replaceServicePlaylist(this.radio.playlist);
                this.radio.refreshList(this.radio.getListView());
                if (syncAudioService) {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.refreshPlaylist();
                }
            }
            // The spinner is hidden even when the manager returned no playlist.
            this.radio.hideRefreshProgress();
        } else if (!"com.mivorio.dev315366.app303088.Radio43577.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Any action other than SAVED and ERROR falls through with no effect.
            if ("com.mivorio.dev315366.app303088.Radio43577.PlaylistManager.broadcast.ERROR".equals(action)) {
                String message = i.getStringExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.STATUS");
                // A missing STATUS extra leaves the spinner as it is.
                if (message != null) {
                    // valueOf throws IllegalArgumentException for an unknown status name. Only
                    // ERROR_EXPANDING changes the display.
                    switch (PlaylistStatus.valueOf(message)) {
                        case ERROR_EXPANDING:
                            this.radio.hideRefreshProgress();
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }

    /**
     * The activity given here receives every change this receiver makes.
     */
    public Radio43577PlaylistManagerReceiver(Radio43577 radio43577) {
        super();
        this.radio = radio43577;
    }
}
