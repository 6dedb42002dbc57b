/*
 * Mirrors player broadcasts onto the Radio43586 screen while isPlayingThisPlaylist is true, and
 * ignores them otherwise. Each action string has its own branch. State changes drive the
 * play/pause buttons, the progress ticker and the list rows, and position changes move the seek
 * bar and time text. Now-playing text or an error message sets the track title.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio43586AudioServiceReceiver extends BroadcastReceiver
{
  final Radio43586 activity;

  public Radio43586AudioServiceReceiver(Radio43586 radio)
  {
    this.activity = radio;
  }

  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (this.activity.isPlayingThisPlaylist())
    {
      if ("com.mivorio.dev315366.app303088.broadcast.STATE_CHANGED".equals(action))
      {
        String stateName = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.STATE");
        // The player type extra is read and its value discarded.
        intent.getIntExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 0);
        PlayerState state = PlayerState.valueOf(stateName);
        switch (state)
        {
        // Preparing shows the service's now-playing text and resets the seek bar and time to zero
        // for the new track.
        case Preparing:
          if (this.activity.audioService != null)
            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
          this.activity.updatePlayPauseButtons(true);
          this.activity.stopProgressTicker();
          if (this.activity.seekBar != null)
            this.activity.seekBar.setProgress(0);
          this.activity.setTimeText("0:00");
          break;
        // Stopped blanks the title unless the status text is already the no-track message.
        case Stopped:
          this.activity.resetSeekBar();
          this.activity.updatePlayPauseButtons(false);
          this.activity.stopProgressTicker();
          if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
            this.activity.setTrackTitle("");
          break;
        case Playing:
          this.activity.updateNowPlayingUi();
          this.activity.updatePlayPauseButtons(true);
          this.activity.stopProgressTicker();
          break;
        // Only Paused starts the progress ticker; every other handled state stops it.
        case Paused:
          this.activity.updatePlayPauseButtons(false);
          this.activity.startProgressTicker();
          break;
        default:
          break;
        }
        // Every state that parsed reaches this refresh, so the list rows redraw.
        BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
      else if ("com.mivorio.dev315366.app303088.broadcast.POSITION_CHANGED".equals(action))
      {
        // A missing position extra counts as 0; the time text updates with or without a seek bar.
        if (this.activity.seekBar != null)
        {
          int position = intent.getIntExtra("com.mivorio.dev315366.app303088.extra.SEEK_POSITION", 0);
          this.activity.seekBar.setProgress(position);
          this.activity.setTimeText(TimeFormatter.format(position));
        }
        else
        {
          this.activity.setTimeText(TimeFormatter.format(intent.getIntExtra("com.mivorio.dev315366.app303088.extra.SEEK_POSITION", 0)));
        }
      }
      else if ("com.mivorio.dev315366.app303088.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String text = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.NOW_PLAYING_TEXT");
        // Example: "" gives the no-track string. "Song A" gives "" when the service is Stopped and
        // the status text shows anything but no-track. Otherwise the text is used as received.
        if ((text == null) || (text.length() == 0))
        {
          StringBuilder builder = new StringBuilder(String.valueOf(this.activity.getString(R.string.no_track)));
          text = builder.toString();
        }
        else if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlayerState.Stopped) && (this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
        {
          text = "";
        }
        this.activity.setTrackTitle(text);
      }
      else if ((!"com.mivorio.dev315366.app303088.broadcast.TRACK_CHANGED".equals(action)) && ("com.mivorio.dev315366.app303088.broadcast.ERROR".equals(action)))
      {
        String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.ERROR_MESSAGE");
        if (errorMessage != null)
          this.activity.setTrackTitle(errorMessage);
      }
    }
  }
}
