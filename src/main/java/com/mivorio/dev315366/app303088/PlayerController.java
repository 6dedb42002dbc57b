/*
 * Wraps a MediaPlayer in a tracked copy of its state machine. Most operations first announce
 * themselves through setPendingAction, check PlayerAction.isAllowedIn against the current state,
 * and throw IllegalStateException when refused; they then delegate to the player and record the
 * new state. The three forwarders installed on the player move the state on prepared, completion
 * and error events, then call the listeners stored here. For http, https or rtsp paths it also
 * keeps a wall-clock estimate of the position, used while the player itself reports zero. After
 * release the player is null until reset or reinitialize creates a new one.
 */
package com.mivorio.dev315366.app303088;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

public final class PlayerController {
	private MediaPlayer.OnPreparedListener internalPreparedListener;
	private MediaPlayer.OnCompletionListener internalCompletionListener;
	private MediaPlayer.OnErrorListener internalErrorListener;
	MediaPlayer.OnPreparedListener preparedListener;
	MediaPlayer.OnCompletionListener completionListener;
	private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
	MediaPlayer.OnInfoListener infoListener;
	MediaPlayer.OnErrorListener errorListener;
	MediaPlayer.OnSeekCompleteListener seekCompleteListener;
	private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
	MediaPlayer mediaPlayer;
	private StateListener stateListener;
	private PlayerCallback callback;
	/**
	 * Volatile, so reads on any thread see the latest value; after construction it is written only
	 * through setState.
	 */
	volatile MediaPlayerState state;
	PlayerHandle playerHandle;
	/**
	 * Last tracked action; untracked actions leave it unchanged.
	 */
	volatile PlayerAction pendingAction;
	DataSourceType dataSourceType;
	String dataSource;
	/**
	 * Milliseconds of position gathered while the clock was not running, from seeks and pauses.
	 */
	long elapsedOffset;
	/**
	 * Wall-clock milliseconds when playback last started; 0 means the clock is not running.
	 */
	long playStartTime;
	/**
	 * Set by setDataSource: true only for a path that isHttpSource accepts, and it enables the
	 * estimate in getCurrentPosition.
	 */
	boolean trackingPosition;

	/**
	 * Starts IDLE with no source; only the three internal forwarders are attached, since the
	 * optional listeners are still null.
	 */
	PlayerController() {
		this.state = MediaPlayerState.IDLE;
		this.pendingAction = PlayerAction.NONE;
		this.dataSourceType = DataSourceType.NONE;
		this.dataSource = "";
		this.internalPreparedListener = new PreparedForwarder(this);
		this.internalCompletionListener = new CompletionForwarder(this);
		this.internalErrorListener = new ErrorForwarder(this);
		this.mediaPlayer = new MediaPlayer();
		this.mediaPlayer.setOnPreparedListener(this.internalPreparedListener);
		this.mediaPlayer.setOnCompletionListener(this.internalCompletionListener);
		this.mediaPlayer.setOnErrorListener(this.internalErrorListener);
	}

	private boolean isPreparing() {
		return this.state == MediaPlayerState.PREPARING;
	}

	/**
	 * Replaces the player with a fresh one. It resets the state, pending action, source and clock
	 * fields, and keeps every stored listener.
	 */
	public final void reinitialize() {
		// A player still preparing is released on its own thread, so this call does not wait for
		// it; otherwise it is released here, if one exists.
		if (isPreparing()) {
			new Thread(new MediaPlayerReleaser(this.mediaPlayer)).start();
		} else {
			if (this.mediaPlayer != null) {
				this.mediaPlayer.release();
			}
		}
		this.mediaPlayer = new MediaPlayer();
		setState(MediaPlayerState.IDLE);
		this.pendingAction = PlayerAction.NONE;
		if (this.callback != null) {
			PlayerCallback playerCallback = this.callback;
			PlayerAction noAction = PlayerAction.NONE;
			playerCallback.onPendingAction(noAction);
		}
		this.dataSourceType = DataSourceType.NONE;
		this.dataSource = "";
		this.elapsedOffset = 0;
		this.playStartTime = 0;
		// A new player has no listeners; without this, prepared, completion and error events would
		// no longer update the state.
		this.mediaPlayer.setOnPreparedListener(this.internalPreparedListener);
		this.mediaPlayer.setOnCompletionListener(this.internalCompletionListener);
		this.mediaPlayer.setOnErrorListener(this.internalErrorListener);
		if (this.bufferingUpdateListener != null) {
			this.mediaPlayer.setOnBufferingUpdateListener(this.bufferingUpdateListener);
		}
		if (this.infoListener != null) {
			this.mediaPlayer.setOnInfoListener(this.infoListener);
		}
		if (this.seekCompleteListener != null) {
			this.mediaPlayer.setOnSeekCompleteListener(this.seekCompleteListener);
		}
		if (this.videoSizeChangedListener != null) {
			this.mediaPlayer.setOnVideoSizeChangedListener(this.videoSizeChangedListener);
		}
	}

	public final void setVolume(float leftVolume, float rightVolume) {
		// The action is announced before the state check, so the callback hears of it even when
		// the call then throws.
		setPendingAction(PlayerAction.SET_VOLUME);
		if (!isActionAllowed(PlayerAction.SET_VOLUME)) {
			throw new IllegalStateException();
		}
		this.mediaPlayer.setVolume(leftVolume, rightVolume);
	}

	public final void seekTo(int position) {
		setPendingAction(PlayerAction.SEEK_TO);
		if (!isActionAllowed(PlayerAction.SEEK_TO)) {
			throw new IllegalStateException();
		}
		this.mediaPlayer.seekTo(position);
		// While tracking, the seek target becomes the offset and the clock restarts only if
		// STARTED. Example: a seek to 30000 while playing, read 2000 ms later with the player
		// reporting 0, gives 32000.
		if (this.trackingPosition) {
			this.elapsedOffset = position;
			this.playStartTime = this.state == MediaPlayerState.STARTED ? System.currentTimeMillis() : 0;
		}
	}

	/**
	 * Only tracked actions replace pendingAction, but the callback runs every time with whatever
	 * is pending. An untracked action therefore reports the previous tracked one.
	 */
	final void setPendingAction(PlayerAction action) {
		if (action.isTracked()) {
			this.pendingAction = action;
		}
		if (this.callback != null) {
			PlayerCallback playerCallback = this.callback;
			playerCallback.onPendingAction(this.pendingAction);
		}
	}

	/**
	 * Same-state calls do nothing. The listener runs before the field is written, so during
	 * onStateChanged the state field still holds the old value.
	 */
	final void setState(MediaPlayerState state2) {
		if (state2 != this.state) {
			if (this.stateListener != null) {
				StateListener listener = this.stateListener;
				listener.onStateChanged(state2);
			}
			this.state = state2;
		}
	}

	public final void setDataSource(String path) throws IOException {
		setPendingAction(PlayerAction.SET_DATA_SOURCE);
		// Only an IDLE player takes a source; after a failure below the state is ERROR, so a reset
		// must come before another attempt.
		if (this.state != MediaPlayerState.IDLE) {
			throw new IllegalStateException();
		}
		try {
			this.mediaPlayer.setDataSource(path);
			this.dataSourceType = DataSourceType.PATH_OR_URL;
			this.dataSource = path;
			setState(MediaPlayerState.INITIALIZED);
			// Must follow the lines above: isHttpSource returns false unless the state is active
			// (INITIALIZED counts) and the type is PATH_OR_URL.
			this.trackingPosition = isHttpSource();
		} catch (IllegalArgumentException ie) {
			setState(MediaPlayerState.ERROR);
			throw ie;
		} catch (IllegalStateException ise) {
			setState(MediaPlayerState.ERROR);
			throw ise;
		} catch (IOException ioe) {
			setState(MediaPlayerState.ERROR);
			throw ioe;
		}
	}

	public final void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
		setPendingAction(PlayerAction.SET_DATA_SOURCE);
		if (this.state != MediaPlayerState.IDLE) {
			throw new IllegalStateException();
		}
		try {
			this.mediaPlayer.setDataSource(fd, offset, length);
			this.dataSourceType = DataSourceType.FILE_DESCRIPTOR;
			// Descriptor sources keep no string and never use the wall-clock estimate.
			this.dataSource = "";
			setState(MediaPlayerState.INITIALIZED);
			this.trackingPosition = false;
		} catch (IllegalArgumentException ie) {
			setState(MediaPlayerState.ERROR);
			throw ie;
		} catch (IOException ioe) {
			setState(MediaPlayerState.ERROR);
			throw ioe;
		}
	}

	public final void prepareAsync() {
		setPendingAction(PlayerAction.PREPARE_ASYNC);
		if (!isActionAllowed(PlayerAction.PREPARE_ASYNC)) {
			throw new IllegalStateException();
		}
		this.mediaPlayer.prepareAsync();
		// Stays PREPARING until PreparedForwarder or ErrorForwarder moves the state on; release
		// and reinitialize test for this state.
		setState(MediaPlayerState.PREPARING);
	}

	public final void start() {
		setPendingAction(PlayerAction.START);
		if (!isActionAllowed(PlayerAction.START)) {
			throw new IllegalStateException();
		}
		this.mediaPlayer.start();
		// Restarts the clock; earlier time is already held in elapsedOffset.
		if (this.trackingPosition) {
			this.playStartTime = System.currentTimeMillis();
		}
		setState(MediaPlayerState.STARTED);
	}

	public final void stop() {
		setPendingAction(PlayerAction.STOP);
		if (!isActionAllowed(PlayerAction.STOP)) {
			throw new IllegalStateException();
		}
		this.mediaPlayer.stop();
		// Stopping clears the estimate, so it later counts from zero.
		if (this.trackingPosition) {
			this.playStartTime = 0;
			this.elapsedOffset = 0;
		}
		setState(MediaPlayerState.STOPPED);
	}

	/**
	 * Each setter only stores the listener; the forwarders read the field at every event, so a
	 * listener can be swapped at any time.
	 */
	public final void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		this.preparedListener = listener;
	}

	public final void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		this.completionListener = listener;
	}

	public final void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		this.errorListener = listener;
	}

	public final void setLooping(boolean looping) {
		setPendingAction(PlayerAction.SET_LOOPING);
		if (!isActionAllowed(PlayerAction.SET_LOOPING)) {
			throw new IllegalStateException();
		}
		this.mediaPlayer.setLooping(looping);
	}

	/**
	 * Goes through isPlaying, which announces IS_PLAYING to the callback, so even this query can
	 * change pendingAction.
	 */
	public final boolean isActive() {
		return isPlaying() || isPaused() || this.state == MediaPlayerState.INITIALIZED || this.state == MediaPlayerState.PREPARING || this.state == MediaPlayerState.PREPARED || this.state == MediaPlayerState.PLAYBACK_COMPLETED;
	}

	public final boolean isActionAllowed(PlayerAction action) {
		return action.isAllowedIn(this.state);
	}

	public final boolean isHttpSource() {
		if (isActive() && this.dataSourceType == DataSourceType.PATH_OR_URL) {
			String source = this.dataSource;
			return source != null && (source.length() > 4 && "http:".equalsIgnoreCase(source.substring(0, 5))
					|| source.length() > 5 && "https:".equalsIgnoreCase(source.substring(0, 6))
					|| source.length() > 4 && "rtsp:".equalsIgnoreCase(source.substring(0, 5)));
		}
		return false;
	}

	public final boolean isPlaying() {
		setPendingAction(PlayerAction.IS_PLAYING);
		// Returns false rather than throwing when IS_PLAYING is not allowed.
		return isActionAllowed(PlayerAction.IS_PLAYING) ? this.mediaPlayer.isPlaying() : false;
	}

	public final boolean isPaused() {
		return this.state == MediaPlayerState.PAUSED;
	}

	public final void pause() {
		setPendingAction(PlayerAction.PAUSE);
		if (!isActionAllowed(PlayerAction.PAUSE)) {
			throw new IllegalStateException();
		}
		this.mediaPlayer.pause();
		// The playStartTime test skips the fold when the clock is not running. Example: offset
		// 5000 with the clock started 3000 ms ago gives offset 8000 and a stopped clock.
		if (this.trackingPosition && this.playStartTime > 0) {
			this.elapsedOffset += System.currentTimeMillis() - this.playStartTime;
			this.playStartTime = 0;
		}
		setState(MediaPlayerState.PAUSED);
	}

	public final void reset() {
		setPendingAction(PlayerAction.RESET);
		// There is no state check; reset is issued from any state. After release a new player is made.
		if (this.mediaPlayer == null) {
			// reinitialize also sets pendingAction back to NONE and tells the callback, right
			// after RESET was announced.
			reinitialize();
		}
		this.mediaPlayer.reset();
		// Clears the estimate; trackingPosition itself keeps its value.
		if (this.trackingPosition) {
			this.playStartTime = 0;
			this.elapsedOffset = 0;
		}
		setState(MediaPlayerState.IDLE);
	}

	public final synchronized void release() {
		// Read before RELEASING is set, because setState would change the answer.
		boolean shouldRelease = isPreparing();
		setPendingAction(PlayerAction.RELEASE);
		setState(MediaPlayerState.RELEASING);
		if (shouldRelease) {
			new Thread(new MediaPlayerReleaser(this.mediaPlayer)).start();
		} else {
			this.mediaPlayer.release();
		}
		setState(MediaPlayerState.RELEASED);
		// reset and reinitialize both build a new player from this null.
		this.mediaPlayer = null;
	}

	public final int getDuration() {
		setPendingAction(PlayerAction.GET_DURATION);
		// Returns 0 rather than throwing when GET_DURATION is not allowed.
		return isActionAllowed(PlayerAction.GET_DURATION) ? this.mediaPlayer.getDuration() : 0;
	}

	public final int getCurrentPosition() {
		setPendingAction(PlayerAction.GET_CURRENT_POSITION);
		boolean allowed = isActionAllowed(PlayerAction.GET_CURRENT_POSITION);
		int pos = allowed ? this.mediaPlayer.getCurrentPosition() : 0;
		if (allowed && this.trackingPosition) {
			// While tracking, a zero from the player is replaced by the estimate: the offset plus
			// the time since playStartTime if the clock runs. Example: offset 8000 with the clock
			// started 2000 ms ago gives 10000; both fields at 0 leave 0.
			if (pos == 0) {
				if (this.elapsedOffset > 0 || this.playStartTime > 0) {
					pos = (int) (this.elapsedOffset + (this.playStartTime > 0 ? System.currentTimeMillis() - this.playStartTime : 0));
				}
			} else {
				// The first non-zero report is trusted; it clears the estimate and ends tracking
				// until another path source is set.
				this.elapsedOffset = 0;
				this.playStartTime = 0;
				this.trackingPosition = false;
			}
		}
		return pos;
	}
}
