/*
 * Reacts to playlist manager broadcasts for the Radio43579 screen. A loaded or expanded playlist
 * replaces the screen's playlist, gets repeat off and the screen's playlist mode, and is pushed to
 * the list; it is also handed to the audio service when that service has no playlist or already
 * holds this one. Only a load also saves the playlist and refreshes the now playing state. A
 * failed load asks the screen to expand, and PLAYLIST_SAVED is ignored.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43579PlaylistManagerReceiver extends BroadcastReceiver {
   final Radio43579 activity;

   public Radio43579PlaylistManagerReceiver(Radio43579 activity) {
      this.activity = activity;
   }

   public void onReceive(Context context, Intent intent) {
      boolean updateService = true;
      String action = intent.getAction();
      if("com.mivorio.dev315366.app303088.Radio43579.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // Computed before the screen's playlist is replaced, so it compares against the old one:
         // true only when a service exists and holds no playlist or the same playlist, so a
         // service playing a different playlist keeps it.
         if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
            updateService = false;
         }

         RepeatMode repeatMode = RepeatMode.OFF;
         PlaylistMode playlistMode = this.activity.getPlaylistMode();
         Playlist playlist = Radio43579_PlaylistManager.getCurrentPlaylist();
         // The manager may have no current playlist, and then neither the screen nor the service
         // changes.
         if(playlist != null) {
            this.activity.playlist = playlist;
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlaylistMode(playlistMode);
            this.activity.applyPlaylistToService(this.activity.playlist);
            this.activity.refreshList(this.activity.getListView());
            // Only the loaded branch saves; the expanded branch below skips this and the now
            // playing update.
            this.activity.savePlaylist();
            if(updateService) {
               this.activity.audioService.setPlaylist(this.activity.playlist);
               this.activity.audioService.refreshPlaylist();
            }

            this.activity.updateNowPlaying();
            // A service paused on this playlist gets the progress ticker restarted, as on a
            // service reconnect.
            if(this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
               this.activity.startProgressTicker();
            }
         }
      } else if("com.mivorio.dev315366.app303088.Radio43579.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         this.activity.expandPlaylist();
      } else if("com.mivorio.dev315366.app303088.Radio43579.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
            updateService = false;
         }

         RepeatMode repeatMode = RepeatMode.OFF;
         PlaylistMode playlistMode = this.activity.getPlaylistMode();
         Playlist playlist = Radio43579_PlaylistManager.getCurrentPlaylist();
         if(playlist != null) {
            this.activity.playlist = playlist;
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlaylistMode(playlistMode);
            this.activity.applyPlaylistToService(this.activity.playlist);
            this.activity.refreshList(this.activity.getListView());
            if(updateService) {
               this.activity.audioService.setPlaylist(this.activity.playlist);
               this.activity.audioService.refreshPlaylist();
            }
         }

         // The refresh progress is hidden even when the manager returns no playlist.
         this.activity.hideRefreshProgress();
      } else if(!"com.mivorio.dev315366.app303088.Radio43579.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
            && "com.mivorio.dev315366.app303088.Radio43579.PlaylistManager.broadcast.ERROR".equals(action)) {
         String statusValue = intent.getStringExtra("com.mivorio.dev315366.app303088.PlaylistManager.extra.STATUS");
         if(statusValue != null) {
            // PlaylistStatus.valueOf throws IllegalArgumentException for a name that is not one of
            // its constants.
            PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
            switch(status) {
            // Only ERROR_EXPANDING hides the refresh progress; every other status is ignored.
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
