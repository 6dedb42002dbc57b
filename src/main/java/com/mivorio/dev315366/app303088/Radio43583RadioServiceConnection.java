package com.mivorio.dev315366.app303088;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection object, used to notify the {@link Radio43583} activity of connection and to
 * retrieve an {@link AudioService} instance.
 */
final class Radio43583RadioServiceConnection implements ServiceConnection {
	final Radio43583 radio;
	
	Radio43583RadioServiceConnection(Radio43583 dialog) {
		this.radio = dialog;
	}
	/**
	 * Assumes the binder is a SoundboardBinder wrapping an AudioService. serviceBound is set
	 * before any playlist sync.
	 */
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		radio.audioService = ((SoundboardBinder<AudioService>)binder).getService();
		radio.serviceBound = true;
		radio.updateNowPlaying();
		// Determine which list to use/load current state
		if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
			radio.startTimeBlink();
		}
		if (radio.playlist != null && radio.audioService != null) {
			final Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A missing or empty service playlist is replaced by this activity's playlist.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				// No current playlist in the service, so hand it ours
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setRepeatMode(RepeatMode.OFF);
			}
			else if (radio.playlist.isSamePlaylist(servicePlaylist)) {
				// The activity adopts the service's instance so the activity, the service and the
				// adapter all share one playlist object.
				radio.playlist = servicePlaylist;
				radio.audioService.refreshPlaylist();
				radio.audioService.setRepeatMode(RepeatMode.OFF);

				@SuppressWarnings("unchecked")
				PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
				if (adapter != null) adapter.setPlaylist(servicePlaylist);
			}
			// A pending sync plays track 0 once, then clears the flag.
			if (radio.pendingSync) {
				radio.playTrack(0);
				radio.pendingSync = false;
			}
		}
	}
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its last reference.
		radio.serviceBound = false;
	}
}
