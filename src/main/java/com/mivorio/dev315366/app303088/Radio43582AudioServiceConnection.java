/*
 * Binds Radio43582 to the audio service and reconciles their playlists. On connect it stores the
 * service, marks it bound and refreshes the playback UI. If the screen has a playlist, it then
 * adopts the service's copy of the same list or hands the service its own. Finally it plays the
 * first track if a sync was pending.
 */
package com.mivorio.dev315366.app303088;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio43582AudioServiceConnection implements ServiceConnection {
	Radio43582AudioServiceConnection(Radio43582 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		radio.audioService = ((AudioService) ((SoundboardBinder) binder).getService());
		radio.serviceBound = true;
		radio.updatePlaybackUi();
		// The paused-time blink starts only when the service is paused on the playlist this screen shows.
		if ((radio.audioService != null) && (radio.isCurrentPlaylistActive()) && (radio.audioService.getState() == PlayerState.Paused))
			radio.startProgressTicker();
		if ((radio.playlist != null) && (radio.audioService != null)) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
				// A non-empty service list for a different playlist is left alone: nothing is
				// swapped, refreshed or reset.
				if (radio.playlist.isSamePlaylist(servicePlaylist)) {
					// Taking the service's instance makes the screen, the adapter and the service
					// share one object.
					radio.playlist = servicePlaylist;
					radio.audioService.refreshPlaylist();
					AudioService service = radio.audioService;
					service.setRepeatMode(RepeatMode.OFF);
					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(servicePlaylist);
				}
			} else {
				// The service has no playlist yet, so hand it ours.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				AudioService service = radio.audioService;
				service.setRepeatMode(RepeatMode.OFF);
			}
			// This runs after the playlist is settled, so track 0 comes from the agreed list.
			// Clearing the flag keeps later reconnects from replaying it.
			if (radio.needsSync) {
				radio.playTrack(0);
				radio.needsSync = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its last reference.
		radio.serviceBound = false;
	}

	final Radio43582 radio;
}
