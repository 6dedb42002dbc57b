/*
 * Maps audio service broadcasts onto Radio43577's controls. STATE_CHANGED sets the title, buttons,
 * ticker and seek bar by PlayerState and then redraws the list rows. POSITION_CHANGED moves the
 * seek bar and time text, NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows the error
 * message. The receiver reads audioService, seekBar and statusText straight from the activity and
 * null-checks each one before use.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Mirrors service broadcasts into the activity's controls. Every broadcast is ignored unless the
 * service is playing this activity's playlist.
 */
public class Radio43577AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Set once by the constructor and dereferenced on every broadcast, so the constructor must be
     * given a non-null activity.
     */
    final Radio43577 radio;

    @Override
    public void onReceive(Context context, Intent i) {
        String action = i.getAction();
        if (this.radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app303088.broadcast.STATE_CHANGED".equals(action)) {
                String playerState = i.getStringExtra("com.mivorio.dev315366.app303088.extra.STATE");
                i.getIntExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for an unknown state name and
                // NullPointerException when the STATE extra is missing.
                switch (PlayerState.valueOf(playerState)) {
                    // A track that is starting shows the service's now-playing text, passes true
                    // to the buttons as Playing does, stops the ticker, and puts the seek bar and
                    // time back to zero.
                    case Preparing:
                        if (this.radio.audioService != null) {
                            // The title comes straight from the service. If audioService is null,
                            // the previous title stays.
                            this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
                        }
                        this.radio.updatePlaybackButtons(true);
                        this.radio.stopProgressTicker();
                        if (this.radio.seekBar != null) {
                            this.radio.seekBar.setProgress(0);
                        }
                        this.radio.setTimeText("0:00");
                        break;
                    // Stopped resets the seek bar and clears the title, unless the title already
                    // shows the no_track placeholder.
                    case Stopped:
                        this.radio.resetSeekBar();
                        this.radio.updatePlaybackButtons(false);
                        this.radio.stopProgressTicker();
                        if (this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                            this.radio.setTrackTitle("");
                        }
                        break;
                    // updateNowPlaying refreshes the display from the activity. The ticker is
                    // stopped here because only the Paused case starts it.
                    case Playing:
                        this.radio.updateNowPlaying();
                        this.radio.updatePlaybackButtons(true);
                        this.radio.stopProgressTicker();
                        break;
                    // Paused is the only state that starts the ticker, and it passes false to the
                    // buttons like Stopped.
                    case Paused:
                        this.radio.updatePlaybackButtons(false);
                        this.radio.startProgressTicker();
                        break;
                    // Any other state changes no control, but the rows are still redrawn below.
                    default:
                        break;
                }
                // The rows are redrawn after every state change so their playing indicators follow
                // the service.
                BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
                // With no adapter attached yet, the row redraw is skipped.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app303088.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.radio.seekBar != null) {
                    // A missing SEEK_POSITION extra reads as 0, which moves the bar to its start.
                    int position = i.getIntExtra("com.mivorio.dev315366.app303088.extra.SEEK_POSITION", 0);
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText(TimeFormatter.format(position));
                } else {
                    // Without a seek bar, the time text is still updated from the same position.
                    this.radio.setTimeText(TimeFormatter.format(i.getIntExtra("com.mivorio.dev315366.app303088.extra.SEEK_POSITION", 0)));
                }
            } else if ("com.mivorio.dev315366.app303088.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = i.getStringExtra("com.mivorio.dev315366.app303088.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no_track placeholder. While the service is stopped, any
                // other text is blanked unless the status already shows the placeholder.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = this.radio.getString(R.string.no_track);
                } else if (this.radio.audioService != null && this.radio.audioService.getState() == PlayerState.Stopped && this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                this.radio.setTrackTitle(nowPlayingText);
            } else if (!"com.mivorio.dev315366.app303088.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev315366.app303088.broadcast.ERROR".equals(action)) {
                String errorMessage = i.getStringExtra("com.mivorio.dev315366.app303088.extra.ERROR_MESSAGE");
                // An ERROR broadcast without a message leaves the current title unchanged.
                if (errorMessage != null) {
                    this.radio.setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Binds the receiver to one activity. All later broadcasts are applied to that activity.
     */
    public Radio43577AudioServiceReceiver(Radio43577 radio43577) {
        super();
        this.radio = radio43577;
    }
}
