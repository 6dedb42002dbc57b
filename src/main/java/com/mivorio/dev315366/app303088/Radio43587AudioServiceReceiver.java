/*
 * Turns audio-service broadcasts into updates of a Radio43587 screen: play buttons, seek bar,
 * elapsed time, track title and list rows. onReceive picks a branch by the intent action and reads
 * and writes the activity's fields directly (audioService, seekBar, seekUpdater, timeCurrentView,
 * statusText), so it shares that state with the activity and null-checks each field before use. A
 * state change also refreshes the list adapter afterwards; position, text and error broadcasts
 * update only the time or the title.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * BroadcastReceiver that responds to status changes in the {@link AudioService}
 */

public class Radio43587AudioServiceReceiver extends BroadcastReceiver {
    // The activity reference
    final Radio43587 activity;

    /**
     * Create a new instance of the Receiver.
     * @param radio43587 The Activity
     */

    public Radio43587AudioServiceReceiver(Radio43587 radio43587) {
        activity = radio43587;
    }

    /**
     * This method is called when the BroadcastReceiver is receiving an Intent broadcast.
     * @param context The Context in which the receiver is running.
     * @param intent  The Intent being received.
     */

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Every broadcast is ignored unless the activity reports that its own playlist is the one
        // playing.
        if (activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev315366.app303088.broadcast.STATE_CHANGED".equals(action)) {
                String strState = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 0);

                // Update the play/pause buttons
                PlayerState state = PlayerState.valueOf(strState);

                // The state comes from PlayerState.valueOf on the extra, so a missing extra (null)
                // or a name that is no PlayerState constant throws before this switch is reached.
                switch (state) {
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayButtons(true);
                        // This stops the updater that the Paused case starts and forces the
                        // current-time view visible again. The same step repeats in the Playing
                        // and Stopped cases, so it runs whenever the player leaves the paused
                        // state.
                        if ((activity.seekUpdater != null) &&
                            (activity.timeCurrentView != null)) {
                            activity.seekUpdater.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        // A track that is being prepared starts from the beginning, so the bar and
                        // the elapsed text reset to zero before any position broadcast arrives.
                        activity.setElapsedText("0:00");
                        break;
                    case Playing:
                        activity.updateNowPlaying();

                        activity.updatePlayButtons(true);

                        if ((activity.seekUpdater != null) &&
                            (activity.timeCurrentView != null)) {
                            activity.seekUpdater.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        activity.updatePlayButtons(false);

                        // While paused, the seek updater runs until one of the other states stops
                        // it.
                        if (activity.seekUpdater != null)
                            activity.seekUpdater.start();
                        break;
                    case Stopped:
                        // The seek bar is looked up lazily here, so the reset to zero still
                        // reaches it when the activity had not yet stored it.
                        if (activity.seekBar == null)
                            activity.seekBar =
                                (SeekBar) activity.findViewById(R.id.seekbar);
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setElapsedText("0:00");

                        activity.updatePlayButtons(false);

                        if ((activity.seekUpdater != null) &&
                            (activity.timeCurrentView != null)) {
                            activity.seekUpdater.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // The title is cleared only when a status text exists and differs from the
                        // no-track string; a screen that already shows no-track keeps that text.
                        if ((activity.statusText != null) &&
                            !activity.statusText.equals(
                                activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }

                // Inform the list adapter that the state has changed
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                // The adapter is notified so the list rows redraw with the new play state; when no
                // list adapter is set, nothing is refreshed.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev315366.app303088.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches show the position, which defaults to 0 when the extra is missing,
                // as elapsed text. Only the seek bar update depends on the bar being present.
                if (activity.seekBar != null) {
                    int position =
                        intent.getIntExtra("com.mivorio.dev315366.app303088.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setElapsedText(TimeFormatter.format(position));
                } else {
                    int position =
                        intent.getIntExtra("com.mivorio.dev315366.app303088.extra.SEEK_POSITION", 0);
                    activity.setElapsedText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev315366.app303088.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no-track string. Otherwise the text is
                // blanked when the service reports Stopped and the status text exists and is not
                // no-track, which matches the title clearing in the Stopped case above.
                if ((text == null) || (text.length() == 0))
                    text = activity.getString(R.string.no_track);
                else if ((activity.audioService != null) &&
                         (activity.audioService.getState() == PlayerState.Stopped) &&
                         ((activity.statusText != null) && 
                         !activity.statusText.equals(activity.getString(R.string.no_track))))
                {
                    text = "";
                }
                activity.setTrackTitle(text);
            } else if ("com.mivorio.dev315366.app303088.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here
            } else if ("com.mivorio.dev315366.app303088.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.ERROR_MESSAGE");
                // A missing message leaves the current title unchanged.
                if (errorMessage != null)
                    activity.setTrackTitle(errorMessage);
            }
        }
    }
}
