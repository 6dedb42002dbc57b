/*
 * Turns the audio service's broadcasts into updates on the radio activity's screen. Every
 * broadcast is dropped unless the service holds the activity's playlist. STATE_CHANGED sets the
 * play and pause buttons, the progress ticker and the seek bar, then redraws the list rows.
 * POSITION_CHANGED moves the seek bar and the elapsed time. NOW_PLAYING_TEXT_CHANGED and ERROR set
 * the track title. The activity creates one instance in onStart and unregisters it in onStop.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose views and fields every branch writes to; all access goes through its
	 * package-private members.
	 */
	final Radio43582 radio;

	public AudioServiceReceiver( Radio43582 radio ) {
		super();

		this.radio = radio;
	}

	/**
	 * Handle notification from AudioService.
	 *
	 * @param context The Context in which the receiver is running.
	 * @param intent The Intent being received.
	 */
	@Override
	public void onReceive( Context context, Intent intent ) {
		String action = intent.getAction();

		// A broadcast about some other playlist must not overwrite this screen, so nothing runs
		// unless the service holds the activity's own list.
		if( radio.isCurrentPlaylistActive() ) {
			if( "com.mivorio.dev315366.app303088.broadcast.STATE_CHANGED".equals( action ) ) {
				int playerType;
				String stateName = intent.getStringExtra( "com.mivorio.dev315366.app303088.extra.STATE" );
				playerType = intent.getIntExtra( "com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 0 );

				// Enum.valueOf throws when the state extra is missing or is not a PlayerState
				// name, so the sender must always include it.
				PlayerState state = PlayerState.valueOf( stateName );
				switch( state ) {
					case Preparing:
						if( radio.audioService != null ) {
							radio.setTrackTitle( radio.audioService.getNowPlayingText() );
						}

						// A track being prepared counts as playing, so the pause button shows
						// while the seek bar and time go back to zero.
						radio.updatePlayPauseButtons( true );
						radio.stopProgressTicker();

						if( radio.seekBar != null ) {
							radio.seekBar.setProgress( 0 );
						}

						radio.setTimeText( "0:00" );
						break;

					case Stopped:
						radio.resetProgress();
						radio.updatePlayPauseButtons( false );
						radio.stopProgressTicker();

						// The title is blanked only when it shows real text; a null status or the
						// no_track message is left as it is.
						if( radio.statusText == null || radio.statusText.equals( radio.getString( R.string.no_track ) ) ) {
						} else {
							radio.setTrackTitle( "" );
						}
						break;

					case Playing:
						radio.updatePlaybackUi();
						radio.updatePlayPauseButtons( true );
						radio.stopProgressTicker();
						break;

					case Paused:
						radio.updatePlayPauseButtons( false );
						radio.startProgressTicker();
						break;
				}

				// Runs for every state, so rows that mark the current or playing track get
				// redrawn.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if( adapter != null ) {
					adapter.notifyDataSetChanged();
				}
			} else if( "com.mivorio.dev315366.app303088.broadcast.POSITION_CHANGED".equals( action ) ) {
				if( radio.seekBar != null ) {
					int position;
					position = intent.getIntExtra( "com.mivorio.dev315366.app303088.extra.SEEK_POSITION", 0 );
					radio.seekBar.setProgress( position );

					radio.setTimeText( TimeFormatter.format( position ) );
				} else {
					int position = intent.getIntExtra( "com.mivorio.dev315366.app303088.extra.SEEK_POSITION", 0 );
					radio.setTimeText( TimeFormatter.format( position ) );
				}
			} else if( "com.mivorio.dev315366.app303088.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action ) ) {
				String nowPlayingText = intent.getStringExtra( "com.mivorio.dev315366.app303088.extra.NOW_PLAYING_TEXT" );
				// An empty or missing text becomes the no_track message. Real text is still
				// blanked while the service is stopped and the title shows something else, which
				// keeps a stopped player from showing a stale title.
				if( nowPlayingText == null || nowPlayingText.length() == 0 ) {
					nowPlayingText = radio.getString( R.string.no_track );
				} else {
					if( radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped && radio.statusText != null && !radio.statusText.equals( radio.getString( R.string.no_track ) ) ) {
						nowPlayingText = "";
					}
				}

				radio.setTrackTitle( nowPlayingText );
			} else if( "com.mivorio.dev315366.app303088.broadcast.TRACK_CHANGED".equals( action ) ) {
			} else if( "com.mivorio.dev315366.app303088.broadcast.ERROR".equals( action ) ) {
				String msg = intent.getStringExtra( "com.mivorio.dev315366.app303088.extra.ERROR_MESSAGE" );
				if( msg != null ) {
					radio.setTrackTitle( msg );
				}
			}
		}
	}
}
