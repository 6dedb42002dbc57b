/*
 * Links the Radio43579 screen to the audio service. On connect it stores the service, refreshes
 * the now playing view and reconciles playlists: a service already holding the same non-empty
 * playlist becomes the source of the screen's list, while a service with an empty or missing
 * playlist is given the screen's. A pending list refresh then starts track 0.
 */
package com.mivorio.dev315366.app303088;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio43579RadioServiceConnection
        implements ServiceConnection {

    Radio43579RadioServiceConnection(Radio43579 playListFragment) {
        radio = playListFragment;
    }

    public final void onServiceConnected(ComponentName name, IBinder iBinder) {
        radio.audioService = (AudioService) (((ServiceBinder) iBinder).getService());
        radio.bound = true;
        radio.updateNowPlaying();
        // A paused service that is playing this playlist gets the paused-time blink on reconnect.
        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
            radio.startProgressTicker();
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist p = radio.audioService.getPlaylist();
            if (p != null && p.size() != 0) {
                // A different non-empty playlist in the service is left untouched, so the other
                // playlist keeps playing.
                if (radio.playlist.isSamePlaylist(p)) {
                    // The screen adopts the service's object, so both share one playlist instance.
                    radio.playlist = p;
                    radio.audioService.refreshPlaylist();
                    radio.audioService.setRepeatMode(RepeatMode.OFF);
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(p);
                    }
                }
            } else {
                // An empty playlist counts the same as none and is replaced by the screen's.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
            }
            if (radio.needsListRefresh) {
                radio.playTrack(0);
                radio.needsListRefresh = false;
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its reference after a disconnect.
        radio.bound = false;
    }

    private final Radio43579 radio;
}
