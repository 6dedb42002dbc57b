/*
 * Connects the activity to the playback service. On connect it stores the service, refreshes the
 * now-playing UI and reconciles playlists. It adopts the service's list when that list matches the
 * activity's, or gives the activity's list to a service that has none.
 */
package com.mivorio.dev315366.app303088;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection
{

	PlaybackServiceConnection(Radio43586 radio)
	{
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		radio.audioService = (AudioService)((ServiceBinder)service).getService();
		radio.serviceConnected = true;
		radio.updateNowPlayingUi();
		// A paused player on this same playlist makes the elapsed time blink.
		if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused)
			radio.startProgressTicker();
		if(radio.playlist != null && radio.audioService != null)
		{
			Playlist playlist = radio.audioService.getPlaylist();
			if(playlist != null && playlist.size() != 0)
			{
				// A service playlist that is non-empty but different is left as it is, so playback
				// of the other list goes on.
				if(radio.playlist.isSamePlaylist(playlist))
				{
					radio.playlist = playlist;
					radio.audioService.refreshPlaylist();
					radio.audioService.setRepeatMode(RepeatMode.OFF);
					PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
					if(adapter != null)
						adapter.setPlaylist(playlist);
				}
			} else
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setRepeatMode(RepeatMode.OFF);
			}
			// This step is skipped when there is no playlist or no service, so the flag survives
			// until a later connect.
			if(radio.initialSyncPending)
			{
				radio.playTrack(0);
				radio.initialSyncPending = false;
			}
		}
	}

	public final void onServiceDisconnected(ComponentName name)
	{
		radio.serviceConnected = false;
	}

	final Radio43586 radio;
}
