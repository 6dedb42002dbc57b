/*
 * Handles the playlist manager's broadcasts for the radio activity. When a load or an expansion
 * finishes, it picks up the manager's static current playlist, resets repeat to off, keeps the
 * shuffle mode, syncs the list into the audio service and redraws it. A failed load falls back to
 * expanding the playlist from resources. Expansion results and expansion errors both hide the
 * refresh spinner.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio43582 radio;

	public PlaylistManagerReceiver( Radio43582 radio ) {
		super();

		this.radio = radio;
	}

	@Override
	public void onReceive( Context context, Intent intent ) {
		String action = intent.getAction();

		if( "com.mivorio.dev315366.app303088.Radio43582.PlaylistManager.broadcast.PLAYLIST_LOADED".equals( action ) ) {
			boolean updateService = false;
			// This check must run before radio.playlist is replaced, because it compares the
			// service's list with the activity's old one. The service is updated only if it has no
			// list or already plays this one.
			if( radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist( radio.playlist )) ) {
				updateService = true;
			}

			// Repeat always starts over at OFF after a load, while the shuffle mode is carried
			// over from the list being replaced.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();

			Playlist p = Radio43582_PlaylistManager.getCurrentPlaylist();
			if( p != null ) {
				radio.playlist = p;
				radio.playlist.setRepeatMode( repeatMode );
				radio.playlist.setPlaylistMode( playlistMode );

				// syncPlaylist copies the service's current index onto the new list before the
				// adapter redraws it.
				radio.syncPlaylist( radio.playlist );
				radio.refreshList( radio.getListView() );

				// Only a load saves here; the expand request sent by expandPlaylist already asks
				// the manager to save once it has expanded.
				radio.savePlaylist();

				if( updateService ) {
					radio.audioService.setPlaylist( radio.playlist );
					radio.audioService.refreshPlaylist();
				}

				radio.updatePlaybackUi();

				if( radio.audioService != null && radio.isCurrentPlaylistActive() ) {
					if( radio.audioService.getState() == PlayerState.Paused ) {
						// The ticker that runs while paused is restarted because the list and UI
						// were just rebuilt.
						radio.startProgressTicker();
					}
				}
			}
		} else if( "com.mivorio.dev315366.app303088.Radio43582.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals( action ) ) {
			// When no saved playlist could be loaded, the playlist is rebuilt from the resource
			// arrays instead.
			radio.expandPlaylist();
		} else if( "com.mivorio.dev315366.app303088.Radio43582.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals( action ) ) {
			boolean updateService = false;
			if( radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist( radio.playlist )) ) {
				updateService = true;
			}

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();

			Playlist p = Radio43582_PlaylistManager.getCurrentPlaylist();
			if( p != null ) {
				radio.playlist = p;
				radio.playlist.setRepeatMode( repeatMode );
				radio.playlist.setPlaylistMode( playlistMode );

				radio.syncPlaylist( radio.playlist );
				radio.refreshList( radio.getListView() );

				if( updateService ) {
					radio.audioService.setPlaylist( radio.playlist );
					radio.audioService.refreshPlaylist();
				}
			}

			// Runs even when the manager has no playlist, so the spinner started by expandPlaylist
			// never stays up.
			radio.hideRefreshProgress();
		} else if( "com.mivorio.dev315366.app303088.Radio43582.PlaylistManager.broadcast.PLAYLIST_SAVED".equals( action ) ) {
		} else if( "com.mivorio.dev315366.app303088.Radio43582.PlaylistManager.broadcast.ERROR".equals( action ) ) {
			String statusText = intent.getStringExtra( "com.mivorio.dev315366.app303088.PlaylistManager.extra.STATUS" );
			if( statusText != null ) {
				// Enum.valueOf throws on a name that is not a PlaylistStatus; of the statuses,
				// only ERROR_EXPANDING has a handler here.
				PlaylistStatus status = PlaylistStatus.valueOf( statusText );

				switch( status ) {
					case ERROR_EXPANDING:
						radio.hideRefreshProgress();
						break;
				}
			}
		}
	}
}
