/*
 * Applies Radio43578_PlaylistManager broadcasts to Radio43578. A loaded or expanded playlist
 * becomes the screen's playlist with the default repeat mode and the screen's playlist mode, is
 * synced to the service and shown in the list. A playlist that was not loaded triggers expansion,
 * and an error while expanding hides the progress indicator. Only a loaded playlist is saved
 * afterwards.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43578PlaylistManagerReceiver extends BroadcastReceiver
{
	final com.mivorio.dev315366.app303088.Radio43578 radio;

	public Radio43578PlaylistManagerReceiver(com.mivorio.dev315366.app303088.Radio43578 radio)
	{
		this.radio = radio;
	}

	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app303088.Radio43578.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// The list counts as current when the service is bound and has either no playlist or
			// the same one; with no service it never does.
			boolean wasCurrentList = true;
			if ((this.radio.audioService == null) || ((this.radio.audioService.getPlaylist() != null) && (!this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist))))
			{
				wasCurrentList = false;
			}

			RepeatMode repeatMode = com.mivorio.dev315366.app303088.Radio43578.getDefaultRepeatMode();

			PlaylistMode playlistMode = this.radio.getPlaylistMode();

			// With no current playlist in the manager, this broadcast changes nothing on the
			// screen.
			Playlist currentPlaylist = Radio43578_PlaylistManager.getCurrentPlaylist();

			if (currentPlaylist != null)
			{
				this.radio.playlist = currentPlaylist;

				this.radio.playlist.setRepeatMode(repeatMode);

				this.radio.playlist.setPlaylistMode(playlistMode);

				com.mivorio.dev315366.app303088.Radio43578.syncServicePlaylist(this.radio, this.radio.playlist);

				com.mivorio.dev315366.app303088.Radio43578.updateListOf(this.radio, this.radio.getListView());

				this.radio.savePlaylist();

				// wasCurrentList is only true when audioService is non-null, so no null check is
				// needed before setPlaylist.
				if (wasCurrentList)
				{
					this.radio.audioService.setPlaylist(this.radio.playlist);

					this.radio.audioService.refreshPlaylist();
				}

				com.mivorio.dev315366.app303088.Radio43578.showsPlaybackStarted();
				com.mivorio.dev315366.app303088.Radio43578.showsPosition();
				this.radio.updatePlaybackUi();

				// If the player is paused on this playlist, the progress ticker is started again.
				if ((this.radio.audioService != null) && (this.radio.isPlaylistPlaying()) && (this.radio.audioService.getState() == PlayerState.Paused))
				{
					com.mivorio.dev315366.app303088.Radio43578.startProgressTicker(this.radio);
				}

				com.mivorio.dev315366.app303088.Radio43578.usesAudioCache();
			}

		}
		else if ("com.mivorio.dev315366.app303088.Radio43578.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// A playlist that could not be loaded is expanded instead.
			this.radio.expandPlaylist();
		}
		else if ("com.mivorio.dev315366.app303088.Radio43578.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// Same steps as PLAYLIST_LOADED, except the playlist is not saved and no playback
			// views are refreshed.
			boolean wasCurrentList = true;
			if ((this.radio.audioService == null) || ((this.radio.audioService.getPlaylist() != null) && (!this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist))))
			{
				wasCurrentList = false;
			}

			RepeatMode repeatMode = com.mivorio.dev315366.app303088.Radio43578.getDefaultRepeatMode();

			PlaylistMode playlistMode = this.radio.getPlaylistMode();

			Playlist currentPlaylist = Radio43578_PlaylistManager.getCurrentPlaylist();

			if (currentPlaylist != null)
			{
				this.radio.playlist = currentPlaylist;

				this.radio.playlist.setRepeatMode(repeatMode);

				this.radio.playlist.setPlaylistMode(playlistMode);

				com.mivorio.dev315366.app303088.Radio43578.syncServicePlaylist(this.radio, this.radio.playlist);

				com.mivorio.dev315366.app303088.Radio43578.updateListOf(this.radio, this.radio.getListView());

				if (wasCurrentList)
				{
					this.radio.audioService.setPlaylist(this.radio.playlist);

					this.radio.audioService.refreshPlaylist();
				}

				com.mivorio.dev315366.app303088.Radio43578.usesAudioCache();
			}

			// The progress indicator is hidden even when the manager has no current playlist.
			this.radio.hideProgress();
		}
		else if (!"com.mivorio.dev315366.app303088.Radio43578.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			if ("com.mivorio.dev315366.app303088.Radio43578.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String playlistStatusName = intent.getStringExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.STATUS");

				if (playlistStatusName != null)
				{
					// valueOf throws if the STATUS extra is not a PlaylistStatus name.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(playlistStatusName);
					// Only ERROR_EXPANDING hides the progress; other errors leave it as it is.
					if (playlistStatus == PlaylistStatus.ERROR_EXPANDING)
						this.radio.hideProgress();
				}
			}
		}
	}
}
