/*
 * Keeps a Radio43583 screen in step with the audio service's broadcasts, but only while that
 * screen's playlist is the one playing. State changes drive the play/pause buttons, the
 * elapsed-time blink, the progress and the title, and then redraw the list. Position, now-playing
 * text and error broadcasts update the time text or the title.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio43583AudioServiceReceiver extends BroadcastReceiver {
	final Radio43583 activity;

	/**
	 * Creates a new instance of this class.
	 *
	 * @param activity the activity to use as the owner
	 */
	public Radio43583AudioServiceReceiver(Radio43583 activity) {
		super();
		this.activity = activity;
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts are dropped while another playlist is playing, so this screen shows only its
		// own list's progress.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev315366.app303088.broadcast.STATE_CHANGED".equals(action)) {
				final String stateName = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 0);

				// The state extra must hold the exact name of a PlayerState constant; a null or
				// unknown name makes valueOf throw.
				final PlayerState state = PlayerState.valueOf(stateName);
				switch (state) {
				// A new track is loading: the title comes from the service, the buttons go to
				// playing mode, the blink stops and progress returns to zero.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					break;
				case Playing:
					activity.updateNowPlaying();
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
					break;
				// Paused is the only state that starts the blink; every other handled state stops
				// it.
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startTimeBlink();
					break;
				// Resets progress and blanks the title, unless the status text already equals the
				// no-track string.
				case Stopped:
					activity.resetProgress();
					activity.updatePlayPauseButtons(false);
					activity.stopTimeBlink();

					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				default:
					break;
				}

				// This runs after every state change so the list rows redraw for the new state.
				final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app303088.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing position extra defaults to 0, which shows the start of the track.
					final int position = intent.getIntExtra("com.mivorio.dev315366.app303088.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTimeText(TimeFormatter.format(position));
				} else {
					final int position = intent.getIntExtra("com.mivorio.dev315366.app303088.extra.SEEK_POSITION", 0);
					activity.setCurrentTimeText(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev315366.app303088.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.NOW_PLAYING_TEXT");
				// An empty or missing text falls back to the no-track string. A non-empty text is
				// blanked while the service is stopped and the status does not already read
				// no-track.
				if (title == null || title.length() == 0) {
					title = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null &&
							activity.audioService.getState() == PlayerState.Stopped &&
							activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						title = "";
					}
				}
				activity.setTrackTitle(title);
			} else if ("com.mivorio.dev315366.app303088.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev315366.app303088.broadcast.ERROR".equals(action)) {
				// A missing message leaves the title as it is.
				final String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
