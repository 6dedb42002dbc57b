/*
 * Reacts to Radio43583's playlist-manager broadcasts. On loaded or expanded, it takes the
 * manager's current playlist, sets repeat off and the screen's playlist mode, attaches it and
 * refreshes the list. It hands the playlist to the audio service only when a service exists and is
 * not holding a different playlist. A failed load triggers an expansion, and both the expanded and
 * the expansion-error paths hide the refresh progress.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43583PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio43583 activity;

	/**
	 * Creates a new instance of this class.
	 *
	 * @param activity the activity to use as the owner
	 */
	public Radio43583PlaylistManagerReceiver(Radio43583 activity) {
		super();
		this.activity = activity;
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean syncService = true;
		final String action = intent.getAction();
		if ("com.mivorio.dev315366.app303088.Radio43583.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// && binds tighter than ||. Sync is skipped when there is no service, or when the
			// service holds a playlist that is not this one; a service with no playlist still
			// receives ours.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				syncService = false;
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// The playlist is read statically from the manager, and a null result skips the whole
			// update.
			Playlist playlist = Radio43583_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Radio43583.attachPlaylist(activity, activity.playlist);
				activity.refreshList(activity.getListView());
				// Only the loaded path saves the playlist; the expanded path does not.
				activity.savePlaylist();
				if (syncService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.updateNowPlaying();
				// Restarts the blink when the refreshed list is the one paused in the service.
				if (activity.audioService != null && activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					activity.startTimeBlink();
				}
			}
		} else if ("com.mivorio.dev315366.app303088.Radio43583.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A failed load falls back to expanding the playlist.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev315366.app303088.Radio43583.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				syncService = false;
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Radio43583_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Radio43583.attachPlaylist(activity, activity.playlist);
				activity.refreshList(activity.getListView());
				if (syncService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// This runs even when the manager returned no playlist, so the progress indicator is
			// hidden after every expansion result.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev315366.app303088.Radio43583.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev315366.app303088.Radio43583.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String status = intent.getStringExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.STATUS");
			if (status != null) {
				// The status must name a PlaylistStatus constant; only ERROR_EXPANDING changes the
				// screen.
				final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
