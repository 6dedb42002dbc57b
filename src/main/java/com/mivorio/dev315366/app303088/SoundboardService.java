/*
 * An AudioService subclass for soundboard playback that supplies the source kinds 1 and 2, its own
 * action strings and empty playback hooks. A play request that arrives while a sound is already
 * playing first seeks back to 0, so repeating a request restarts the sound. onStartCommand sends
 * each known action to the matching playback method of the base class, including URL,
 * PAUSE_IF_PLAYING and PLAY_IF_PAUSED, which have no getter here. START_NOT_STICKY means the
 * system does not recreate the service with a null intent after killing it.
 */
package com.mivorio.dev315366.app303088;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService
{

	@Override final int getSourceKind()
	{
		return 1;
	}

	@Override final int getAltSourceKind()
	{
		return 2;
	}

	@Override public final String getPlayAction()
	{
		return "com.mivorio.dev315366.app303088.soundboard.action.PLAY";
	}

	@Override public final String getPauseAction()
	{
		return "com.mivorio.dev315366.app303088.soundboard.action.PAUSE";
	}

	@Override public final String getStopAction()
	{
		return "com.mivorio.dev315366.app303088.soundboard.action.STOP";
	}

	@Override public final String getSkipAction()
	{
		return "com.mivorio.dev315366.app303088.soundboard.action.SKIP";
	}

	@Override public final String getRewindAction()
	{
		return "com.mivorio.dev315366.app303088.soundboard.action.REWIND";
	}

	@Override protected final void onSourceSet(String source)
	{
	}

	@Override protected final void onSourceSetAt(String source, long position)
	{
	}

	@Override protected final void onPlaybackReset()
	{
	}

	@Override protected final void onPlaybackStart()
	{
	}

	@Override protected final void onPlaybackPause()
	{
	}

	@Override protected final void onPlaybackStop()
	{
	}

	@Override public IBinder onBind(Intent intent)
	{
		return new ServiceBinder(this);
	}

	@Override
	final void onPlayRequested(Intent intent)
	{
		// Rewinds only when the player allows SEEK_TO, then lets the base class handle the request
		// as usual.
		if ( playerState == PlayerState.Playing && player != null && player.isActionAllowed(PlayerAction.SEEK_TO) )
		{
			player.seekTo(0);
		}

		super.onPlayRequested(intent);
	}

	@Override
	final void onFocusGained()
	{
		// Focus is requested only when not already held, and focusState changes only if
		// AudioManager grants the request for the music stream.
		if ( focusState != FocusState.Focused && audioFocusHelper != null && audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC) )
		{
			focusState = FocusState.Focused;
		}
	}

	@Override
	public void onPrepared(MediaPlayer player)
	{
		// Marks the state Playing first, then adds the localized playing label to the notification
		// text before playback starts.
		setPlayerState(PlayerState.Playing);

		setNotificationText(getNowPlayingText() + " (" + getString(R.string.audio_notification_playing) + ")");

		startPlaying();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A null intent is ignored and the service still returns START_NOT_STICKY.
		if ( intent != null )
		{
	        final String action = intent.getAction();

	        if ( "com.mivorio.dev315366.app303088.soundboard.action.PLAY".equals(action) ) 
	        {
	            onPlayRequested(intent);
	        }
	        else if ( "com.mivorio.dev315366.app303088.soundboard.action.PAUSE".equals(action) ) 
	        {
	        	pause(true);
	        }
	        else if ( "com.mivorio.dev315366.app303088.soundboard.action.SKIP".equals(action) ) 
	        {
	            skip();
	        }
	        else if ( "com.mivorio.dev315366.app303088.soundboard.action.STOP".equals(action) ) 
	        {
	            stop();
	        }
	        else if ( "com.mivorio.dev315366.app303088.soundboard.action.REWIND".equals(action) ) 
	        {
	            rewind();
	        }
	        else if ( "com.mivorio.dev315366.app303088.soundboard.action.URL".equals(action) ) 
	        {
	            handleUrl(intent);
	        }
	        else if ( "com.mivorio.dev315366.app303088.soundboard.action.PAUSE_IF_PLAYING".equals(action) ) 
	        {
	            pauseIfPlaying();
	        }
	        else if ( "com.mivorio.dev315366.app303088.soundboard.action.PLAY_IF_PAUSED".equals(action) ) 
	        {
	            playIfPaused(intent);
	        }
		}

		return START_NOT_STICKY;
	}
}
