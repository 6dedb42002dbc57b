package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio43586$AudioServiceReceiver extends BroadcastReceiver
{
  final Radio43586 activity;

  public Radio43586$AudioServiceReceiver(Radio43586 paramRadio43586)
  {
    this.activity = paramRadio43586;
  }

  /**
   * Every broadcast is ignored unless the service is playing this activity's playlist.
   * TRACK_CHANGED is registered but takes no action here.
   */
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    String str1 = paramIntent.getAction();
    if (this.activity.isPlayingThisPlaylist())
    {
      if ("com.mivorio.dev315366.app303088.broadcast.STATE_CHANGED".equals(str1))
      {
        String str2 = paramIntent.getStringExtra("com.mivorio.dev315366.app303088.extra.STATE");
        paramIntent.getIntExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 0);
        // The STATE extra must name a PlayerState; a missing or unknown name makes valueOf throw.
        PlayerState localPlayerState = PlayerState.valueOf(str2);
        switch (localPlayerState)
        {
        case Preparing:
          if (this.activity.audioService != null)
            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
          this.activity.updatePlayPauseButtons(true);
          this.activity.stopProgressTicker();
          if (this.activity.seekBar != null)
            this.activity.seekBar.setProgress(0);
          this.activity.setTimeText("0:00");
          break;
        case Stopped:
          this.activity.resetSeekBar();
          this.activity.updatePlayPauseButtons(false);
          this.activity.stopProgressTicker();
          // On stop, the title is blanked unless it already shows the no-track text.
          if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
            this.activity.setTrackTitle("");
          break;
        case Playing:
          this.activity.updateNowPlayingUi();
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
        // The list is redrawn after every state change so its rows reflect the new player state.
        BaseAdapter localBaseAdapter = (BaseAdapter)this.activity.getListAdapter();
        if (localBaseAdapter != null)
          localBaseAdapter.notifyDataSetChanged();
      }
      else if ("com.mivorio.dev315366.app303088.broadcast.POSITION_CHANGED".equals(str1))
      {
        if (this.activity.seekBar != null)
        {
          int i = paramIntent.getIntExtra("com.mivorio.dev315366.app303088.extra.SEEK_POSITION", 0);
          this.activity.seekBar.setProgress(i);
          this.activity.setTimeText(TimeFormatter.format(i));
        }
        else
        {
          this.activity.setTimeText(TimeFormatter.format(paramIntent.getIntExtra("com.mivorio.dev315366.app303088.extra.SEEK_POSITION", 0)));
        }
      }
      else if ("com.mivorio.dev315366.app303088.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(str1))
      {
        String str3 = paramIntent.getStringExtra("com.mivorio.dev315366.app303088.extra.NOW_PLAYING_TEXT");
        // Empty text falls back to the no-track string. While the player is stopped, new text is
        // blanked unless the no-track text is showing.
        if ((str3 == null) || (str3.length() == 0))
        {
          StringBuilder localStringBuilder = new StringBuilder(String.valueOf(this.activity.getString(R.string.no_track)));
          str3 = localStringBuilder.toString();
        }
        else if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlayerState.Stopped) && (this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
        {
          str3 = "";
        }
        this.activity.setTrackTitle(str3);
      }
      else if ((!"com.mivorio.dev315366.app303088.broadcast.TRACK_CHANGED".equals(str1)) && ("com.mivorio.dev315366.app303088.broadcast.ERROR".equals(str1)))
      {
        String str4 = paramIntent.getStringExtra("com.mivorio.dev315366.app303088.extra.ERROR_MESSAGE");
        if (str4 != null)
          this.activity.setTrackTitle(str4);
      }
    }
  }
}
