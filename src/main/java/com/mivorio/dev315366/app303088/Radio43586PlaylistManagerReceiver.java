/*
 * Applies playlist-manager broadcasts to the Radio43586 screen. For a loaded or expanded playlist
 * it takes Radio43586_PlaylistManager's current playlist and sets repeat off and the screen's
 * playlist mode. It then syncs it with the service, refreshes the list and may push it to the
 * audio service. A playlist that failed to load triggers expandPlaylist, and an expansion error
 * hides the refresh progress.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43586PlaylistManagerReceiver extends BroadcastReceiver
{
  final Radio43586 activity;

  public Radio43586PlaylistManagerReceiver(Radio43586 radio)
  {
    this.activity = radio;
  }

  public void onReceive(Context context, Intent intent)
  {
    // pushToService decides whether the new playlist is pushed to the service. It is 0 with no
    // service, or when the service's playlist does not contain the old local one. It is computed
    // before activity.playlist is replaced.
    int pushToService = 1;
    String action = intent.getAction();
    if ("com.mivorio.dev315366.app303088.Radio43586.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // Example: a service holding a null playlist keeps the value 1, so the new list is pushed. A
      // non-zero value also ensures audioService is non-null at the push.
      if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))))
        pushToService = 0;
      RepeatMode repeatMode = RepeatMode.OFF;
      PlaylistMode mode = this.activity.getPlaylistMode();
      Playlist newList = Radio43586_PlaylistManager.getCurrentPlaylist();
      // With no current playlist from the manager, nothing on the screen or service changes.
      if (newList != null)
      {
        this.activity.playlist = newList;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlaylistMode(mode);
        this.activity.syncPlaylistWithService(this.activity.playlist);
        this.activity.refreshList(this.activity.getListView());
        // Saving, the now-playing refresh and restarting the ticker for a paused service happen
        // only for a loaded playlist, not an expanded one.
        this.activity.savePlaylist();
        if (pushToService != 0)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refreshPlaylist();
        }
        this.activity.updateNowPlayingUi();
        if ((this.activity.audioService != null) && (this.activity.isPlayingThisPlaylist()) && (this.activity.audioService.getState() == PlayerState.Paused))
          this.activity.startProgressTicker();
      }
    }
    else if ("com.mivorio.dev315366.app303088.Radio43586.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      this.activity.expandPlaylist();
    }
    else if ("com.mivorio.dev315366.app303088.Radio43586.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))))
        pushToService = 0;
      RepeatMode repeatMode = RepeatMode.OFF;
      PlaylistMode mode = this.activity.getPlaylistMode();
      Playlist newList = Radio43586_PlaylistManager.getCurrentPlaylist();
      if (newList != null)
      {
        this.activity.playlist = newList;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlaylistMode(mode);
        this.activity.syncPlaylistWithService(this.activity.playlist);
        this.activity.refreshList(this.activity.getListView());
        if (pushToService != 0)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refreshPlaylist();
        }
      }
      // Called even when no playlist was available, so the refresh indicator is hidden for every
      // expanded broadcast.
      this.activity.hideRefreshProgress();
    }
    else if ((!"com.mivorio.dev315366.app303088.Radio43586.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) && ("com.mivorio.dev315366.app303088.Radio43586.PlaylistManager.broadcast.ERROR".equals(action)))
    {
      String errorState = intent.getStringExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.STATUS");
      if (errorState != null)
      {
        // Of the status values, only ERROR_EXPANDING has an effect.
        switch (PlaylistStatus.valueOf(errorState))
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
