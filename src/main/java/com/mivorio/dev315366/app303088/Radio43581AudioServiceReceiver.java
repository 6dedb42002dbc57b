/*
 * Updates the Radio43581 screen from audio service broadcasts, but only while the service is
 * playing this screen's playlist; all other broadcasts are dropped. State changes set the
 * play/pause buttons, title, progress and time blink, then redraw the list. Position changes move
 * the seek bar and time label, and text changes and errors set the title line.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio43581AudioServiceReceiver extends BroadcastReceiver
    {
		final Radio43581 activity;

		public Radio43581AudioServiceReceiver(Radio43581 activity)
        {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent)
        {
			final String action = intent.getAction();
			// Checked once per broadcast; when another playlist is playing, every action is
			// ignored.
			final boolean isPlayingThis = activity.isPlayingThisPlaylist();

			if (isPlayingThis)
            {
				if ("com.mivorio.dev315366.app303088.broadcast.STATE_CHANGED".equals(action))
                {
					final String key = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.STATE");
					final int type = intent.getIntExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 0);
					// PlayerState.valueOf throws NullPointerException when the extra is missing
					// and IllegalArgumentException for an unknown name.
					final PlayerState state = PlayerState.valueOf(key);

					switch (state)
                    {
                        case Preparing:
                            if (activity.audioService != null)
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());

                            // Preparing gets the same button state as Playing, and the seek bar
                            // and time restart at zero.
                            activity.updatePlayPauseButtons(true);
                            activity.stopTimeBlink();

                            if (activity.seekBar != null)
                                activity.seekBar.setProgress(0);

                            activity.setTimeText("0:00");
                            break;

                        case Stopped:
                            activity.resetProgress();
                            activity.updatePlayPauseButtons(false);
                            activity.stopTimeBlink();

                            // On stop the title is blanked unless it already shows the no track
                            // text.
                            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                                activity.setTrackTitle("");
                            break;

                        case Playing:
                            activity.updateNowPlayingUi();
                            activity.updatePlayPauseButtons(true);
                            activity.stopTimeBlink();
                            break;

                        case Paused:
                            activity.updatePlayPauseButtons(false);
                            // Only Paused starts the time blink; Preparing, Stopped and Playing
                            // stop it.
                            activity.startTimeBlink();
                            break;

                        default:
                            break;
					}

					// The list is redrawn after every state change so its rows can show the new
					// state.
					final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else if ("com.mivorio.dev315366.app303088.broadcast.POSITION_CHANGED".equals(action))
                {
					if (activity.seekBar != null)
                    {
						// The position defaults to 0 when the extra is absent.
						final int position = intent.getIntExtra("com.mivorio.dev315366.app303088.extra.SEEK_POSITION", 0);

						activity.seekBar.setProgress(position);
						activity.setTimeText(TimeFormatter.format(position));
					}
                    else
                    {
						final int position = intent.getIntExtra("com.mivorio.dev315366.app303088.extra.SEEK_POSITION", 0);

						activity.setTimeText(TimeFormatter.format(position));
					}
				}
                else if ("com.mivorio.dev315366.app303088.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
                {
                    String text = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.NOW_PLAYING_TEXT");

                    // A missing or empty text shows the no track string; otherwise a stopped
                    // service blanks the title unless it already reads no track.
                    if ((text == null) || (text.length() == 0))
                        text = activity.getString(R.string.no_track);
                    else if (activity.audioService != null &&
                            activity.audioService.getState() == PlayerState.Stopped &&
                            activity.statusText != null &&
                            !activity.statusText.equals(activity.getString(R.string.no_track)))
                        text = "";

                    activity.setTrackTitle(text);
                }
                else if ("com.mivorio.dev315366.app303088.broadcast.TRACK_CHANGED".equals(action))
                {
                    // Track changes need no handling here.
                }
                else if ("com.mivorio.dev315366.app303088.broadcast.ERROR".equals(action))
                {
                    // A null error message leaves the title unchanged.
                    final String error = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.ERROR_MESSAGE");

                    if (error != null)
                        activity.setTrackTitle(error);
                }
			}
		}
}
