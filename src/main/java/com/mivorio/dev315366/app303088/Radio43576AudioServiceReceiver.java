/*
 * Handles five broadcast actions from the audio service, matched by their full action strings, and
 * acts only while the activity reports that it is playing this playlist. STATE_CHANGED sets the
 * play buttons, seek bar, time text, ticker and title for each PlayerState and then redraws the
 * list. POSITION_CHANGED moves the bar and time text. NOW_PLAYING_TEXT_CHANGED and ERROR set the
 * title, and TRACK_CHANGED changes nothing. Every branch reads and writes the activity's fields
 * directly.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the player controls from AudioService broadcasts. Everything is ignored unless the
 * service is playing this activity's playlist.
 */
public class Radio43576AudioServiceReceiver extends BroadcastReceiver {

    /**
     * The activity whose views, ticker and service reference every branch uses; it is set once by
     * the constructor.
     */
    final Radio43576 activity;

    public Radio43576AudioServiceReceiver(Radio43576 outerInstance) {
        activity = outerInstance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String match = intent.getAction();

        // Checked first, so broadcasts about another playlist leave this screen's controls as they
        // are.
        if (activity.isPlayingThisPlaylist()) {

            if ("com.mivorio.dev315366.app303088.broadcast.STATE_CHANGED".equals(match)) {
                String stateName = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 0);
                // valueOf throws for a missing or unknown state name, and onReceive does not catch
                // it.
                PlayerState state = PlayerState.valueOf(stateName);
                switch (state) {
                    case Stopped:
                        if (activity.seekBar == null) {
                            // Stopped may arrive before the seek bar has been looked up, so it is
                            // fetched from the layout here; the other branches use it only when it
                            // is already set.
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null)			
                            activity.seekBar.setProgress(0);
                        activity.setTimeText("0:00");
                        activity.updatePlayButtons(false);
                        // The label is set VISIBLE right after the ticker stops, so it ends up
                        // shown whichever blink phase the last tick left it in.
                        if (activity.progressTicker != null && activity.timeCurrentView != null) {
                            activity.progressTicker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // On stop, the title is cleared unless it is null or already shows
                        // no_track.
                        if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track)))
                            ;
                        else {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        // Before the service is bound, audioService is null and the title keeps
                        // its current text.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayButtons(true);
                        if (activity.progressTicker != null && activity.timeCurrentView != null) {
                            activity.progressTicker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setTimeText("0:00");
                        break;
                    case Playing:
                        // Playing takes the now-playing text from the service itself rather than
                        // from the intent's extras.
                        activity.updateNowPlaying();
                        activity.updatePlayButtons(true);
                        if (activity.progressTicker != null && activity.timeCurrentView != null) {
                            activity.progressTicker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // A paused player blinks the time display. The other states stop the blinking
                    // and make the time visible.
                    case Paused:
                        // Paused leaves the seek bar and time text where they are and only
                        // switches the buttons and starts the blink.
                        activity.updatePlayButtons(false);
                        if (activity.progressTicker != null) {
                            activity.progressTicker.start();
                        }
                        break;
                }
                // The list is redrawn after every state change, so its rows follow the player
                // state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                // The adapter is null until the list has been given one, and then no redraw is
                // needed.
                if (adapter != null)
                    adapter.notifyDataSetChanged();

            } else if ("com.mivorio.dev315366.app303088.broadcast.POSITION_CHANGED".equals(match)) {
                // adjust progress based on a value in millis
                if (activity.seekBar != null) {
                    // The same value drives the seek bar and the time text.
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303088.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormatter.format(position));
                } else {
                    // With no seek bar, only the time text follows the position.
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303088.extra.SEEK_POSITION", 0);
                    String amount = TimeFormatter.format(position);
                    activity.setTimeText(amount);
                }
            } else if ("com.mivorio.dev315366.app303088.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(match)) {
                String s = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.NOW_PLAYING_TEXT");
                // update track name
                if (s == null || s.length() == 0) {
                    s = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null) {
                        PlayerState ps = activity.audioService.getState();
                        // While the service is stopped, a non-empty text is replaced by an empty
                        // title, except when the title is null or already shows no_track; this
                        // matches the Stopped branch above.
                        if (ps == PlayerState.Stopped) {
                            if (activity.statusText == null || activity.statusText
                                    .equals(activity.getString(R.string.no_track)))
                                ;
                            else
                                s = "";
                        }
                    }
                }
                activity.setTrackTitle(s);
            } else if ("com.mivorio.dev315366.app303088.broadcast.TRACK_CHANGED".equals(match)) {
                // track changes need no handling here
            } else if ("com.mivorio.dev315366.app303088.broadcast.ERROR".equals(match)) {
                String message  = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.ERROR_MESSAGE");
                // A null message leaves the title unchanged.
                if (message != null)
                    activity.setTrackTitle(message);
            }
        }
    }
}
