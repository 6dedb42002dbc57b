/*
 * Updates the Radio43579 playback screen from audio service broadcasts, but only while Radio43579
 * is playing its own playlist. State changes set the play/pause buttons, seek bar, elapsed time
 * and progress ticker and then redraw the list; position, now-playing text and error broadcasts
 * update only their own part of the screen.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio43579AudioServiceReceiver extends BroadcastReceiver {
   final Radio43579 activity;

   public Radio43579AudioServiceReceiver(Radio43579 activity) {
      this.activity = activity;
   }

   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Broadcasts for another playlist are ignored so they cannot overwrite this screen.
      if(this.activity.isPlayingThisPlaylist()) {
         if("com.mivorio.dev315366.app303088.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.STATE");
            intent.getIntExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 0);
            // valueOf throws if STATE is missing or not a PlayerState name.
            switch(PlayerState.valueOf(state)) {
            // Preparing shows the now-playing text, shows the buttons as playing and resets the
            // seek bar and elapsed time to 0:00.
            case Preparing:
               if(this.activity.audioService != null) {
                  this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
               }

               this.activity.updatePlayPauseButtons(true);
               this.activity.stopProgressTicker();
               if(this.activity.seekBar != null) {
                  this.activity.seekBar.setProgress(0);
               }

               this.activity.setElapsedTime("0:00");
               break;
            // Stopped blanks the title unless it is unset or already reads no-track, keeping that
            // message visible.
            case Stopped:
               this.activity.resetProgress();
               this.activity.updatePlayPauseButtons(false);
               this.activity.stopProgressTicker();
               if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                  this.activity.setTrackTitle("");
               }
               break;
            // Playing refreshes the now-playing views and stops the ticker; only Paused starts it.
            case Playing:
               this.activity.updateNowPlaying();
               this.activity.updatePlayPauseButtons(true);
               this.activity.stopProgressTicker();
               break;
            case Paused:
               this.activity.updatePlayPauseButtons(false);
               this.activity.startProgressTicker();
               break;
            default:
               break;
            }

            // The list is redrawn after each state change.
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if(adapter != null) {
               adapter.notifyDataSetChanged();
            }
         } else if("com.mivorio.dev315366.app303088.broadcast.POSITION_CHANGED".equals(action)) {
            // A missing SEEK_POSITION reads as 0; without a seek bar only the elapsed time
            // changes.
            if(this.activity.seekBar != null) {
               int position = intent.getIntExtra("com.mivorio.dev315366.app303088.extra.SEEK_POSITION", 0);
               this.activity.seekBar.setProgress(position);
               this.activity.setElapsedTime(TimeFormatter.format(position));
            } else {
               int position = intent.getIntExtra("com.mivorio.dev315366.app303088.extra.SEEK_POSITION", 0);
               this.activity.setElapsedTime(TimeFormatter.format(position));
            }
         } else if("com.mivorio.dev315366.app303088.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.NOW_PLAYING_TEXT");
            // Empty or missing text becomes the no-track string; real text is blanked when the
            // player is stopped and the status already shows another message, so a stale title
            // does not return after stop.
            if(nowPlayingText != null && nowPlayingText.length() != 0) {
               if(this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && this.activity.statusText != null
                     && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                  nowPlayingText = "";
               }
            } else {
               nowPlayingText = this.activity.getString(R.string.no_track);
            }

            this.activity.setTrackTitle(nowPlayingText);
         } else if(!"com.mivorio.dev315366.app303088.broadcast.TRACK_CHANGED".equals(action)
               && "com.mivorio.dev315366.app303088.broadcast.ERROR".equals(action)) {
            // A missing message leaves the current title in place.
            String message = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.ERROR_MESSAGE");
            if(message != null) {
               this.activity.setTrackTitle(message);
            }
         }
      }
   }
}
