package com.mivorio.dev315366.app303088;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection
        implements ServiceConnection {

    RadioServiceConnection(Radio43578 playListFragment) {
        radio = playListFragment;
    }

    /**
     * Takes the service from the binder and refreshes playback UI first. Then a non-empty matching
     * playlist in the service is adopted so both sides share one object. An empty or absent one is
     * replaced by this screen's playlist.
     */
    public final void onServiceConnected(ComponentName name, IBinder iBinder) {
        radio.audioService = (AudioService) (((ServiceBinder) iBinder).getService());
        radio.serviceBound = true;
        Radio43578.syncPlayback();
        radio.updatePlaybackUi();
        // A paused service that is playing this playlist resumes on reconnect.
        if (radio.audioService != null && radio.isPlaylistPlaying() && radio.audioService.getState() == PlayerState.Paused) {
            Radio43578.resumePlayback(radio);
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist p = radio.audioService.getPlaylist();
            if (p != null && p.getCount() != 0) {
                if (radio.playlist.matches(p)) {
                    radio.playlist = p;
                    radio.audioService.onPlaylistChanged();
                    radio.audioService.setRepeatMode(Radio43578.getRepeatMode());
                    Radio43578.getRepeatMode();
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(p);
                    }
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.onPlaylistChanged();
                radio.audioService.setRepeatMode(Radio43578.getRepeatMode());
            }
            Radio43578.getRepeatMode();
            // A pending list refresh runs only once both the playlist and the service are present.
            if (radio.refreshPending) {
                Radio43578.loadListState(radio);
                Radio43578.refreshListView(radio);
            }
        }
    }

    /**
     * Only the flag is cleared; audioService keeps its last reference.
     */
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }

    private final Radio43578 radio;
}
