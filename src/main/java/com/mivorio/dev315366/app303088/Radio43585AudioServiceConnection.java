/*
 * Connects Radio43585 to the audio service and lines up their playlists. After storing the service
 * and refreshing the progress display, it keeps the service's matching non-empty list or, when
 * that list is null or empty, hands over this screen's own. A pending update then plays track 0.
 */
package com.mivorio.dev315366.app303088;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio43585AudioServiceConnection implements ServiceConnection
{

	Radio43585AudioServiceConnection(Radio43585 radio)
	{
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		radio.audioService = (AudioService)((ServiceBinder)service).getService();
		radio.serviceConnected = true;
		radio.updateProgressDisplay();
		// A paused player on this same playlist makes the elapsed time blink.
		if(radio.audioService != null && radio.isPlaylistActive() && radio.audioService.getState() == PlayerState.Paused)
			radio.startProgressTimer();
		if(radio.playlist != null && radio.audioService != null)
		{
			Playlist playlist = radio.audioService.getPlaylist();
			// A non-empty list for a different playlist falls through with no change.
			if(playlist != null && playlist.size() != 0)
			{
				// A non-empty service list of the same playlist replaces ours, so screen, adapter
				// and service share one instance.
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
				// With a null or empty service list, ours is handed over, refreshed and set to
				// repeat off.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setRepeatMode(RepeatMode.OFF);
			}
			if(radio.listNeedsUpdate)
			{
				radio.playTrack(0);
				// The flag is cleared after one play so that a later reconnect does not restart
				// from track 0.
				radio.listNeedsUpdate = false;
			}
		}
	}

	public final void onServiceDisconnected(ComponentName name)
	{
		// Only the connected flag drops; audioService keeps its old reference.
		radio.serviceConnected = false;
	}

	final Radio43585 radio;
}
