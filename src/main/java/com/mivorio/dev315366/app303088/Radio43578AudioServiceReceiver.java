/*
 * Updates the Radio43578 playback screen from audio service broadcasts, but only while Radio43578
 * reports its playlist as the one playing. State changes drive the play/pause buttons, the seek
 * bar, the time text and the progress ticker, then redraw the list. Position, now-playing text and
 * error broadcasts each update just their own part of the screen; TRACK_CHANGED and unknown
 * actions have no effect.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio43578AudioServiceReceiver extends BroadcastReceiver
{
	final com.mivorio.dev315366.app303088.Radio43578 radio;

	public Radio43578AudioServiceReceiver(com.mivorio.dev315366.app303088.Radio43578 radio)
	{
		this.radio = radio;
	}

	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Broadcasts about another playlist are dropped so they do not overwrite this screen.
		if (!this.radio.isPlaylistPlaying())
			return;
		if ("com.mivorio.dev315366.app303088.broadcast.STATE_CHANGED".equals(action))
		{
			String playerStateName = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.STATE");

			intent.getIntExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 0);

			// Enum.valueOf throws if the STATE extra is missing or not a PlayerState name, so the
			// sender must always include it.
			switch (PlayerState.valueOf(playerStateName))
			{
			// Preparing shows the service's now-playing text, shows the buttons as playing and
			// restarts the position display at 0:00 with the ticker stopped.
			case Preparing:
				if (this.radio.audioService != null) {
					com.mivorio.dev315366.app303088.Radio43578.showTrackTitle(this.radio, this.radio.audioService.getNowPlayingText());
				}

				com.mivorio.dev315366.app303088.Radio43578.setPlayPauseButtons(this.radio, true);
				com.mivorio.dev315366.app303088.Radio43578.stopProgressTicker(this.radio);
				if (this.radio.seekBar != null)
					this.radio.seekBar.setProgress(0);
				com.mivorio.dev315366.app303088.Radio43578.showCurrentTime(this.radio, "0:00");

				break;
			// Stopped clears the title unless there is no status text or it already reads the
			// no-track string, so that message stays visible.
			case Stopped:
				com.mivorio.dev315366.app303088.Radio43578.resetSeekBar(this.radio);
				com.mivorio.dev315366.app303088.Radio43578.setPlayPauseButtons(this.radio, false);
				com.mivorio.dev315366.app303088.Radio43578.stopProgressTicker(this.radio);
				if ((this.radio.statusText == null) || (this.radio.statusText.equals(this.radio.getString(R.string.no_track)))) break;
				com.mivorio.dev315366.app303088.Radio43578.showTrackTitle(this.radio, ""); break;
			// Playing refreshes the playback views and stops the ticker.
			case Playing:
				com.mivorio.dev315366.app303088.Radio43578.showsPlaybackStarted();
				com.mivorio.dev315366.app303088.Radio43578.showsPosition();
				this.radio.updatePlaybackUi();

				com.mivorio.dev315366.app303088.Radio43578.setPlayPauseButtons(this.radio, true);

				com.mivorio.dev315366.app303088.Radio43578.stopProgressTicker(this.radio);
				break;
			// Paused starts the progress ticker; Preparing, Stopped and Playing stop it.
			case Paused:
				com.mivorio.dev315366.app303088.Radio43578.setPlayPauseButtons(this.radio, false);
				com.mivorio.dev315366.app303088.Radio43578.startProgressTicker(this.radio);
				break;
			default:
				break;
			}

			// Runs after every state change so the list is redrawn against the new state.
			BaseAdapter listAdapter = (BaseAdapter)this.radio.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
		else if ("com.mivorio.dev315366.app303088.broadcast.POSITION_CHANGED".equals(action))
		{
			// A missing SEEK_POSITION extra reads as 0; without a seek bar only the time text is
			// updated.
			if (this.radio.seekBar != null)
			{
				int position = intent.getIntExtra("com.mivorio.dev315366.app303088.extra.SEEK_POSITION", 0);

				this.radio.seekBar.setProgress(position);
				com.mivorio.dev315366.app303088.Radio43578.showCurrentTime(this.radio, com.mivorio.dev315366.app303088.Radio43578.formatTime(position));
			}
			else
			{
				com.mivorio.dev315366.app303088.Radio43578.showsPosition();
				int position = intent.getIntExtra("com.mivorio.dev315366.app303088.extra.SEEK_POSITION", 0);

				com.mivorio.dev315366.app303088.Radio43578.showCurrentTime(this.radio, com.mivorio.dev315366.app303088.Radio43578.formatTime(position));
			}

		}
		else if ("com.mivorio.dev315366.app303088.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
			com.mivorio.dev315366.app303088.Radio43578.showsNowPlayingText();
			String nowPlaying = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.NOW_PLAYING_TEXT");

			// Empty or missing text shows the no-track string; real text is blanked while the
			// player is stopped and the status already shows something other than no-track.
			// Example: stopped, status showing an old title, new text arrives, and the title is
			// cleared.
			if ((nowPlaying != null) && (nowPlaying.length() != 0))
			{
				if ((this.radio.audioService != null) && (this.radio.audioService.getState() == PlayerState.Stopped)
						&& (this.radio.statusText != null)
						&& (!this.radio.statusText.equals(this.radio.getString(R.string.no_track))))
				{
					nowPlaying = "";
				}
			}
			else
			{
				nowPlaying = this.radio.getString(R.string.no_track);
			}

			com.mivorio.dev315366.app303088.Radio43578.showTrackTitle(this.radio, nowPlaying);

		}
		else if (!"com.mivorio.dev315366.app303088.broadcast.TRACK_CHANGED".equals(action))
		{
			// Only ERROR has an effect here; its message, when present, replaces the track title.
			if ("com.mivorio.dev315366.app303088.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.ERROR_MESSAGE");

				if (errorMessage != null)
					com.mivorio.dev315366.app303088.Radio43578.showTrackTitle(this.radio, errorMessage);
			}
		}
	}
}
