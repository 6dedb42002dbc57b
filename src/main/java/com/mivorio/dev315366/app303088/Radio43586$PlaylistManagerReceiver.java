package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43586$PlaylistManagerReceiver extends BroadcastReceiver
{
  final Radio43586 activity;

  public Radio43586$PlaylistManagerReceiver(Radio43586 paramRadio43586)
  {
    this.activity = paramRadio43586;
  }

  public void onReceive(Context paramContext, Intent paramIntent)
  {
    // i decides whether the new playlist is pushed to the service. It is false with no service, or
    // when the service's playlist does not contain the old local one. It is computed before
    // activity.playlist is replaced.
    int i = 1;
    String str = paramIntent.getAction();
    if ("com.mivorio.dev315366.app303088.Radio43586.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(str))
    {
      if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))))
        i = 0;
      RepeatMode localRepeatMode = RepeatMode.OFF;
      PlaylistMode localPlaylistMode = this.activity.getPlaylistMode();
      Playlist localPlaylist = Radio43586_PlaylistManager.getCurrentPlaylist();
      if (localPlaylist != null)
      {
        this.activity.playlist = localPlaylist;
        this.activity.playlist.setRepeatMode(localRepeatMode);
        this.activity.playlist.setPlaylistMode(localPlaylistMode);
        // Syncing first carries the service's position and state into the new playlist, before the
        // list is drawn.
        this.activity.syncPlaylistWithService(this.activity.playlist);
        this.activity.refreshList(this.activity.getListView());
        // The loaded playlist is written straight back through the manager.
        this.activity.savePlaylist();
        if (i != 0)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refreshPlaylist();
        }
        this.activity.updateNowPlayingUi();
        if ((this.activity.audioService != null) && (this.activity.isPlayingThisPlaylist()) && (this.activity.audioService.getState() == PlayerState.Paused))
          this.activity.startProgressTicker();
      }
    }
    else if ("com.mivorio.dev315366.app303088.Radio43586.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(str))
    {
      // No saved playlist could be loaded, so one is rebuilt by expansion.
      this.activity.expandPlaylist();
    }
    else if ("com.mivorio.dev315366.app303088.Radio43586.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(str))
    {
      if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))))
        i = 0;
      RepeatMode localRepeatMode = RepeatMode.OFF;
      PlaylistMode localPlaylistMode = this.activity.getPlaylistMode();
      Playlist localPlaylist = Radio43586_PlaylistManager.getCurrentPlaylist();
      if (localPlaylist != null)
      {
        this.activity.playlist = localPlaylist;
        this.activity.playlist.setRepeatMode(localRepeatMode);
        this.activity.playlist.setPlaylistMode(localPlaylistMode);
        this.activity.syncPlaylistWithService(this.activity.playlist);
        this.activity.refreshList(this.activity.getListView());
        if (i != 0)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refreshPlaylist();
        }
      }
      // The spinner is hidden even when no playlist was delivered.
      this.activity.hideRefreshProgress();
    }
    else if ((!"com.mivorio.dev315366.app303088.Radio43586.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(str)) && ("com.mivorio.dev315366.app303088.Radio43586.PlaylistManager.broadcast.ERROR".equals(str)))
    {
      String str2 = paramIntent.getStringExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.STATUS");
      if (str2 != null)
      {
        // Only an expansion error changes the screen. An unknown STATUS name makes valueOf throw.
        switch (PlaylistStatus.valueOf(str2))
        {
        case ERROR_EXPANDING:
          this.activity.hideRefreshProgress();
          break;
        default:
          break;
        }
      }
    }
  }
}
