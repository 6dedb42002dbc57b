/*
 * Shows AudioService broadcasts in the Radio43588 screen's controls, but only while the service
 * plays this activity's playlist. STATE_CHANGED sets the play/pause buttons, progress ticker, seek
 * bar, time text and title for the new PlayerState, then redraws the list rows. POSITION_CHANGED
 * moves the seek bar and time text, NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows its
 * message. Every change goes through static helpers on Radio43588 and the fields it exposes
 * (audioService, seekBar, statusText), so the receiver keeps no state of its own besides the
 * activity.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Shows AudioService broadcasts in the activity's controls. It is registered in onStart and
 * unregistered in onStop.
 */
public class Radio43588AudioServiceReceiver
extends BroadcastReceiver {

	/**
	 * Set once in the constructor and dereferenced in onReceive without a check, so it must not be
	 * null.
	 */
	final Radio43588 radio;

	public Radio43588AudioServiceReceiver(Radio43588 radio) {
		super();
		this.radio = radio;
	}

        @Override
        public void onReceive(Context context, Intent intent) {
                // A null action matches none of the constants below, because each comparison calls
                // equals on the literal, so nothing changes.
                final String action = intent.getAction();

                // Broadcasts are ignored unless the service plays this activity's playlist, so
                // other playback never changes these controls.
                if(radio.isPlayingThisPlaylist()) {
                        if("com.mivorio.dev315366.app303088.broadcast.STATE_CHANGED".equals(action)) {
                            final String stateString = intent.getStringExtra(
                                    "com.mivorio.dev315366.app303088.extra.STATE");
                            intent.getIntExtra(
                                    "com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 0);

                            // valueOf throws on a missing or unknown state name.
                            switch(PlayerState.valueOf(stateString)) {
                                // Preparing passes true to updatePlayPauseButtonsFor, as Playing
                                // does; Stopped and Paused pass false.
                                case Preparing:
                                    // Display information about the stream.
                                    if(radio.audioService != null) {
                                        // Skipped while no service is bound, so the title can keep
                                        // its old text through Preparing.
                                        Radio43588.setTrackTitleFor(radio,
                                                radio.audioService.getNowPlayingText());
                                    }

                                    Radio43588.updatePlayPauseButtonsFor(radio, true);
                                    Radio43588.stopProgressTicker(radio);

                                    // Without a seek bar only the time text is reset to 0:00.
                                    if(radio.seekBar != null) {
                                        radio.seekBar.setProgress(0);
                                    }
                                    Radio43588.setCurrentTimeFor(radio, "0:00");
                                    break;

                                // The title is cleared unless it already shows the no_track text.
                                case Stopped:
                                    // Empty the position indicators.
                                    Radio43588.resetProgress(radio);

                                    Radio43588.updatePlayPauseButtonsFor(radio, false);
                                    Radio43588.stopProgressTicker(radio);

                                    // A null statusText also skips the clearing. For example, a
                                    // title that still shows a track name becomes "", while one
                                    // showing no_track is left alone.
                                    if((radio.statusText != null) &&
                                            !radio.statusText.equals(radio.getString(R.string.no_track))) {
                                        Radio43588.setTrackTitleFor(radio, "");
                                    }
                                    break;

                                // Playing refreshes the playback state and stops the ticker, as
                                // Preparing and Stopped do.
                                case Playing:
                                    Radio43588.isSeekBarEnabled();
                                    Radio43588.isTimeDisplayEnabled();
                                    radio.updatePlaybackState();
                                    Radio43588.updatePlayPauseButtonsFor(radio, true);
                                    Radio43588.stopProgressTicker(radio);
                                    break;

                                // Paused is the only state that starts the ticker.
                                case Paused:
                                    Radio43588.updatePlayPauseButtonsFor(radio, false);
                                    Radio43588.startProgressTicker(radio);
                                    break;

                                // Any other PlayerState changes no control, but the rows below are
                                // still redrawn.
                                default:
                                    break;
                            }

                            // Rows are redrawn after every state change so their indicators follow
                            // the player.
                            final BaseAdapter adapter = (BaseAdapter)
                                    radio.getListAdapter();
                            // The cast assumes the list adapter is a BaseAdapter. A null adapter,
                            // before one is set, skips the redraw.
                            if(adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else if("com.mivorio.dev315366.app303088.broadcast.POSITION_CHANGED".equals(action)) {
                            // The time text is updated even when there is no seek bar.
                            if(radio.seekBar != null) {
                                // A missing SEEK_POSITION extra counts as 0.
                                final int currentTime = intent.getIntExtra(
                                        "com.mivorio.dev315366.app303088.extra.SEEK_POSITION", 0);
                                // The seek bar and the time text get the same value, so the seek
                                // bar's range must use the same unit as the broadcast position.
                                radio.seekBar.setProgress(currentTime);
                                Radio43588.setCurrentTimeFor(radio,
                                        Radio43588.formatPosition(currentTime));
                            } else {
                                Radio43588.isTimeDisplayEnabled();
                                final int currentTime = intent.getIntExtra(
                                        "com.mivorio.dev315366.app303088.extra.SEEK_POSITION", 0);
                                Radio43588.setCurrentTimeFor(radio,
                                        Radio43588.formatPosition(currentTime));
                            }
                        } else if("com.mivorio.dev315366.app303088.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                            Radio43588.isNowPlayingTextEnabled();
                            // A null extra is handled like an empty one below.
                            String text = intent.getStringExtra(
                                    "com.mivorio.dev315366.app303088.extra.NOW_PLAYING_TEXT");

                            // Empty text becomes no_track. While stopped, other text is blanked
                            // unless the title already shows no_track.
                            if((text != null) && (text.length() != 0)) {
                                // For example, with the service Stopped, a title showing "Song A"
                                // and incoming "Song B", the title becomes "". If no service is
                                // bound, "Song B" is shown as is.
                                if((radio.audioService != null) &&
                                        (radio.audioService.getState() == PlayerState.Stopped) &&
                                        (radio.statusText != null) &&
                                        !radio.statusText.equals(radio.getString(R.string.no_track))) {
                                    text = "";
                                }
                            } else {
                                text = radio.getString(R.string.no_track);
                            }

                            // Runs in every case, so the title always takes the computed text,
                            // even when it is "".
                            Radio43588.setTrackTitleFor(radio, text);
                        } else if(!"com.mivorio.dev315366.app303088.broadcast.TRACK_CHANGED".equals(action) &&
                                "com.mivorio.dev315366.app303088.broadcast.ERROR".equals(action)) {
                            // TRACK_CHANGED has no effect. An ERROR with a message replaces the
                            // title.
                            final String errorMessage = intent.getStringExtra(
                                    "com.mivorio.dev315366.app303088.extra.ERROR_MESSAGE");
                            // An ERROR with no message leaves the title unchanged.
                            if(errorMessage != null) {
                                Radio43588.setTrackTitleFor(radio, errorMessage);
                            }
                        }
                }
	}
}
