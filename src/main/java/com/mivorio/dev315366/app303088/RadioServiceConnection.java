/*
 * Connects the bound audio service to the Radio43578 screen. On connect it stores the service,
 * refreshes the playback UI and restarts the ticker if this playlist is paused. It then reconciles
 * the playlists: the screen adopts the service's copy when both hold the same playlist, and an
 * empty service is given the screen's playlist. A pending refresh then plays the first track.
 * Disconnect only clears serviceBound.
 */
package com.mivorio.dev315366.app303088;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection
        implements ServiceConnection {

    RadioServiceConnection(Radio43578 playListFragment) {
        radio = playListFragment;
    }

    public final void onServiceConnected(ComponentName name, IBinder iBinder) {
        // The cast requires the binder to be a ServiceBinder; any other binder type throws
        // ClassCastException.
        radio.audioService = (AudioService) (((ServiceBinder) iBinder).getService());
        radio.serviceBound = true;
        radio.updatePlaybackUi();
        // A paused service that is playing this playlist gets the paused-time blink back on reconnect.
        if (radio.audioService != null && radio.isPlaylistPlaying() && radio.audioService.getState() == PlayerState.Paused) {
            Radio43578.startProgressTicker(radio);
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist p = radio.audioService.getPlaylist();
            // A null or empty service playlist is replaced by the screen's playlist. A non-empty
            // but different playlist is left alone, so its playback continues.
            if (p != null && p.size() != 0) {
                if (radio.playlist.isSamePlaylist(p)) {
                    // The service's instance replaces the local one, so the screen and the service
                    // share one object.
                    radio.playlist = p;
                    radio.audioService.refreshPlaylist();
                    radio.audioService.setRepeatMode(Radio43578.getDefaultRepeatMode());
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(p);
                    }
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(Radio43578.getDefaultRepeatMode());
            }
            // Checked only when a playlist and a service both exist, so otherwise the pending flag
            // stays set for a later connect.
            if (radio.refreshPending) {
                Radio43578.playFirstTrack(radio);
                Radio43578.clearRefreshPending(radio);
            }
        }
    }

    /**
     * audioService keeps its old reference here; only serviceBound records the loss.
     */
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }

    private final Radio43578 radio;
}
