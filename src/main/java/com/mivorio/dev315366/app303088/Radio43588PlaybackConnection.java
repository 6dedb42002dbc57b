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
        radio.updatePlayerControls();

        // A running timer is paused when the service is already paused, so the two stay in step.
        if (radio.audioService != null && radio.isTimerActive() && (radio.audioService.getState() == PlayerState.Paused)) {
            radio.pauseTimer();
        }

        if (radio.playlist != null && radio.audioService != null) {
                Playlist servicePlaylist = radio.audioService.getPlaylist();
                // A null or empty service playlist takes ours. When both have items, ours is
                // replaced only if older; otherwise neither side changes.
                if (servicePlaylist == null || servicePlaylist.getCount() == 0) {

                    // The service has no playlist yet; hand ours over
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                    radio.audioService.broadcastUpdate(Radio43588.PlaylistChanged);
                } else  if (radio.playlist.isOlderThan(servicePlaylist)) {

                    // The service's playlist is newer; take it over
                    radio.playlist = servicePlaylist;
                    radio.audioService.refreshPlaylist();
                    radio.audioService.broadcastUpdate(Radio43588.PlaylistChanged);
                    // The adapter still holds the old playlist object and has to be pointed at the
                    // adopted one.
                    PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }

                // Sync the UI and scroll to the current item when requested
                if (radio.needsAutoScroll) {
                    // This runs after the sync above, so scrolling uses whichever playlist is now
                    // in use.
                    radio.synchronizeUIWithAudioService();
                    radio.autoScrollPlaylistToCurrentItem();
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
