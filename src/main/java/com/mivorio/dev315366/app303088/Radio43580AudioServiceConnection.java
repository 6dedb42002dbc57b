/*
 * On connect, stores the audio service, updates the now-playing display and starts the progress
 * ticker if this playlist is paused. It then matches the activity's playlist with the service's:
 * it adopts the service's copy when it is the same playlist, or gives the activity's playlist to a
 * service that has none. Disconnect only clears serviceBound and leaves audioService set.
 */
package com.mivorio.dev315366.app303088;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio43580AudioServiceConnection implements ServiceConnection {
  final Radio43580 radio;

  Radio43580AudioServiceConnection(final Radio43580 ar) {
    radio = ar;
  }

  @Override
  public void onServiceConnected(final ComponentName className, final IBinder service) {
    radio.audioService = (AudioService) ((ServiceBinder) service).getService();
    radio.serviceBound = true;

    radio.updateNowPlaying();

    if ((radio.audioService != null) && radio.isPlayingThisPlaylist()
        && (radio.audioService.getState() == PlayerState.Paused)) {
      radio.progressTicker.start();
    }
    // Resume audio state
    if ((radio.playlist != null) && (radio.audioService != null)) {
      final Playlist servicePlaylist = radio.audioService.getPlaylist();
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
        // When the service holds a different non-empty playlist, nothing here changes and each
        // side keeps its own.
        if (radio.playlist.isSamePlaylist(servicePlaylist)) {

          // Set the radio's playlist to the one already in the service
          radio.playlist = servicePlaylist;

          radio.audioService.refreshPlaylist();

          radio.audioService.setRepeatMode(RepeatMode.OFF);

          // The adapter is pointed at the adopted service instance so that the list and the
          // service share one object.
          final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
          if (adapter != null) {
            adapter.setPlaylist(servicePlaylist);
          }
        }
      } else {
        // service has no playlist or a blank playlist, give it the existing one
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.refreshPlaylist();
        radio.audioService.setRepeatMode(RepeatMode.OFF);
      }

      // Reached only when both a playlist and a service exist; the flag is cleared after track 0
      // plays, so this happens once.
      if (radio.pendingSelection) {
        radio.playTrack(0);
        radio.pendingSelection = false;
      }
    }
  }

  @Override
  public void onServiceDisconnected(final ComponentName className) {
    radio.serviceBound = false;
  }
}
