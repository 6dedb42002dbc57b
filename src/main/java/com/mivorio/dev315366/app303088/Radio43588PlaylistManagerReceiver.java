/*
 * Applies playlist-manager broadcasts to a Radio43588 screen. A loaded or expanded playlist is
 * taken from Radio43588_PlaylistManager, given the default repeat mode and the screen's playlist
 * mode, applied to the screen and list, and handed to the audio service when the service was on
 * the same playlist. A load also saves the playlist, updates the playback state and restarts the
 * progress ticker when paused. Not-loaded requests an expansion, and an expansion or an expanding
 * error hides the refresh progress.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43588PlaylistManagerReceiver
extends BroadcastReceiver {
    final Radio43588 radio;

    public Radio43588PlaylistManagerReceiver(Radio43588 newRadio) {
        super();
        radio = newRadio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each branch assigns this exactly once. It is true only when an audio service exists and
        // either has no playlist or holds the same playlist as the screen.
        final boolean playerReset;
        final String action = intent.getAction();

        if("com.mivorio.dev315366.app303088.Radio43588.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            if(radio.audioService == null) {
                playerReset = false;
            } else {
                // This comparison runs before radio.playlist is replaced below, so it checks the
                // service against the screen's previous playlist.
                playerReset = (radio.audioService.getPlaylist() == null) ||
                        radio.audioService.getPlaylist().isSamePlaylist(
                                radio.playlist);
            }

            final Radio43588 activity = radio;
            final RepeatMode repeatMode = Radio43588.defaultRepeatMode();
            final PlaylistMode playlistMode = radio.getPlaylistMode();

            // When the manager has no current playlist, nothing on the screen or in the service
            // changes for this broadcast.
            final Playlist updatedPlaylist =
                    Radio43588_PlaylistManager
                            .getCurrentPlaylist();

            if(updatedPlaylist != null) {
                radio.playlist = updatedPlaylist;

                // Set the repeat mode and list mode on the new playlist.
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                Radio43588.applyLoadedPlaylist(radio, radio.playlist);
                Radio43588.refreshListFor(radio, radio.getListView());

                // Only a load saves the playlist; the expanded branch below skips this step.
                radio.savePlaylist();

                // playerReset is false whenever audioService is null, so the service calls here do
                // not need their own null check.
                if(playerReset) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }

                Radio43588.isSeekBarEnabled();
                Radio43588.isTimeDisplayEnabled();
                radio.updatePlaybackState();

                // The progress ticker restarts only when the service is paused on this same
                // playlist, so the paused display continues after the reload.
                if((radio.audioService != null) &&
                        radio.isPlayingThisPlaylist() &&
                        (radio.audioService.getState() ==
                                PlayerState.Paused)) {
                    Radio43588.startProgressTicker(radio);
                }

                Radio43588.isAudioCacheEnabled();
            }
        } else if("com.mivorio.dev315366.app303088.Radio43588.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // When a playlist could not be loaded, the screen falls back to expanding it, and a
            // PLAYLIST_EXPANDED or ERROR broadcast is then expected.
            radio.expandPlaylist();
        } else if("com.mivorio.dev315366.app303088.Radio43588.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            if(radio.audioService == null) {
                playerReset = false;
            } else {
                playerReset = (radio.audioService.getPlaylist() == null) ||
                        radio.audioService.getPlaylist().isSamePlaylist(
                                radio.playlist);
            }

            final Radio43588 activity = radio;
            final RepeatMode repeatMode = Radio43588.defaultRepeatMode();
            final PlaylistMode playlistMode = radio.getPlaylistMode();

            final Playlist updatedPlaylist =
                    Radio43588_PlaylistManager
                            .getCurrentPlaylist();

            if(updatedPlaylist != null) {
                radio.playlist = updatedPlaylist;

                // Set the repeat mode and list mode on the new playlist.
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                Radio43588.applyLoadedPlaylist(radio, radio.playlist);
                Radio43588.refreshListFor(radio, radio.getListView());

                if(playerReset) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }

                Radio43588.isAudioCacheEnabled();
            }

            // The refresh progress is hidden after every expansion broadcast, even when the
            // manager returned no playlist.
            radio.hideRefreshProgress();
        } else if(!"com.mivorio.dev315366.app303088.Radio43588.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action) &&
                "com.mivorio.dev315366.app303088.Radio43588.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            final String statusString = intent.getStringExtra(
                    "com.mivorio.dev315366.app303088.PlaylistManager.extra.STATUS");

            if(statusString != null) {
                // valueOf throws for a name that is no PlaylistStatus constant; a missing extra
                // skips this whole block.
                final PlaylistStatus status =
                        PlaylistStatus.valueOf(statusString);

                // Only an expansion error hides the progress indicator; every other status leaves
                // the screen as it is.
                switch(status) {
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
