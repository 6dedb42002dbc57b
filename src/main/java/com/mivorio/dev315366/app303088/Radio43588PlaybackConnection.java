package com.mivorio.dev315366.app303088;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for the audio playback service. Keeps the activity's playlist and the
 * service's playlist in sync once the service is bound.
 */
final class Radio43588PlaybackConnection implements ServiceConnection {

    /**
     * The owning activity.
     */
    final Radio43588 radio;

    Radio43588PlaybackConnection(Radio43588 theradio) {
        radio = theradio;
    }

    /**
     * Stores the bound service and syncs the playlist with it.
     * @param componentName name of the connected service component
     * @param iBinder the service's binder
     */
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast holds only for a ServiceBinder from the same process; any other binder throws
        // ClassCastException.
        radio.audioService = (AudioService)((ServiceBinder)iBinder).getService();
        radio.serviceBound = true;
        radio.updatePlaybackState();

        // The time starts blinking when the service is already paused.
        if (radio.audioService != null && radio.isPlayingThisPlaylist() && (radio.audioService.getState() == PlayerState.Paused)) {
            Radio43588.startProgressTicker(radio);
        }

        if (radio.playlist != null && radio.audioService != null) {
                Playlist servicePlaylist = radio.audioService.getPlaylist();
                // A null or empty service playlist takes ours. When both have items, ours is
                // replaced only by the same playlist; otherwise neither side changes.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {

                    // The service has no playlist yet; hand ours over
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                    radio.audioService.setRepeatMode(Radio43588.defaultRepeatMode());
                } else  if (radio.playlist.isSamePlaylist(servicePlaylist)) {

                    // The service plays this playlist; take its instance over
                    radio.playlist = servicePlaylist;
                    radio.audioService.refreshPlaylist();
                    radio.audioService.setRepeatMode(Radio43588.defaultRepeatMode());
                    // The adapter still holds the old playlist object and has to be pointed at the
                    // adopted one.
                    PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }

                // Start the first track when a sync was requested
                if (radio.needsAutoScroll) {
                    // This runs after the sync above, so playback uses whichever playlist is now
                    // in use.
                    Radio43588.playFirstTrack(radio);
                    Radio43588.clearAutoScroll(radio);
                }
        }
    }

    /**
     * Called when the connection to the service has been lost.
     */
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.serviceBound = false;
    }
}
