package com.mivorio.dev315366.app303088;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionAlt implements ServiceConnection {
	AudioServiceConnectionAlt(Radio43582 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be a SoundboardBinder wrapping an AudioService, or this cast throws.
		radio.audioService = ((AudioService) ((SoundboardBinder) binder).getService());
		radio.serviceBound = true;
		Radio43582.refreshPlaybackState();
		radio.updateNowPlayingUi();
		// Resume only when the service is paused on the playlist this screen shows.
		if ((radio.audioService != null) && (radio.isPlayingThisPlaylist()) && (radio.audioService.getState() == PlayerState.Paused))
			Radio43582.resumePlayback(radio);
		if ((radio.playlist != null) && (radio.audioService != null)) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if ((servicePlaylist != null) && (servicePlaylist.getCount() != 0)) {
				// If the service's playlist has other content, it is left in place and ours is not
				// pushed.
				if (radio.playlist.hasSameContent(servicePlaylist)) {
					// Use the service's instance, so the screen, the adapter and the service share
					// one playlist object.
					radio.playlist = servicePlaylist;
					radio.audioService.reset();
					AudioService service = radio.audioService;
					service.setCurrentIndex(Radio43582.getPendingPlaybackIndex());
					Radio43582.getPendingPlaybackIndex();
					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(servicePlaylist);
				}
			} else {
				// The service has no playlist yet, so hand it ours.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.reset();
				AudioService service = radio.audioService;
				service.setCurrentIndex(Radio43582.getPendingPlaybackIndex());
			}
			Radio43582.getPendingPlaybackIndex();
			// The reload can only run when this screen already has a playlist.
			if (radio.needsReload) {
				Radio43582.reloadPlaylistState(radio);
				Radio43582.applyPlaylistSettings(radio);
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared here. audioService keeps its last reference.
		radio.serviceBound = false;
	}

	final Radio43582 radio;
}
