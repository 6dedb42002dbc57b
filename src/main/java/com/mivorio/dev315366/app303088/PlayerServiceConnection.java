/*
 * Binds the player service to Radio43577 and reconciles the activity's playlist with the one the
 * service holds. On connect it stores the service and refreshes the now-playing display. It starts
 * the progress ticker when this playlist is paused, then either hands the activity's list to an
 * empty service or adopts the service's matching copy, and finally starts track 0 if a start is
 * pending. On disconnect only serviceBound is cleared.
 */
package com.mivorio.dev315366.app303088;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Radio43577 radio;

    PlayerServiceConnection(Radio43577 radio) {
        this.radio = radio;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        radio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
            radio.startProgressTicker();
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the activity's list, with repeat
            // turned off.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
            } else if (radio.playlist.isSamePlaylist(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) radio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            // Runs after the playlist is settled above; clearing the flag keeps a later reconnect
            // from restarting track 0.
            if (radio.pendingListSync) {
                radio.playTrack(0);
                radio.pendingListSync = false;
            }
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        // audioService is not cleared, so only serviceBound tells whether the service is still
        // connected.
        radio.serviceBound = false;
    }
}
