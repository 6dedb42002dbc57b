/*
 * Maps each player call to the set of MediaPlayer states in which it may be made, so a caller can
 * check isAllowedIn before invoking the player.
 */
package com.mivorio.dev315366.app303088;

import java.util.Arrays;
import java.util.List;

import static com.mivorio.dev315366.app303088.MediaPlayerState.*;

/**
 * PlayerController's calls with the MediaPlayer states each is valid in. Queries are not tracked,
 * so they don't replace the pending action.
 */
public enum PlayerAction {
	/**
	 * With no states listed, isAllowedIn returns false for every state.
	 */
	NONE(true),
	SET_VOLUME(true, IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
	SEEK_TO(true, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
	SET_DATA_SOURCE(true, IDLE),
	SET_LOOPING(true, IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
	/**
	 * Marked untracked because it is a query, like the two position and duration getters.
	 */
	IS_PLAYING(false, IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
	PAUSE(true, STARTED, PAUSED, PLAYBACK_COMPLETED),
	RESET(true, IDLE, ERROR, INITIALIZED, PREPARING, PREPARED, STARTED, STOPPED, PLAYBACK_COMPLETED, PAUSED),
	/**
	 * values() lists every MediaPlayerState, so release is allowed in any state, RELEASED
	 * included.
	 */
	RELEASE(true, MediaPlayerState.values()),
	GET_CURRENT_POSITION(false, IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
	GET_DURATION(false, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED),
	START(true, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
	PREPARE_ASYNC(true, INITIALIZED, STOPPED),
	STOP(true, PREPARED, STARTED, STOPPED, PAUSED, PLAYBACK_COMPLETED);

	/**
	 * False for queries, which then do not replace the pending action.
	 */
	private final boolean tracked;
	private final List<MediaPlayerState> allowedStates;

	PlayerAction(boolean tracked, MediaPlayerState... allowedStates) {
		this.tracked = tracked;
		this.allowedStates = Arrays.asList(allowedStates);
	}

	public final boolean isTracked() {
		return this.tracked;
	}

	/**
	 * This is a linear contains on a short list. For example, START.isAllowedIn(IDLE) is false,
	 * while START.isAllowedIn(PAUSED) is true.
	 */
	public final boolean isAllowedIn(MediaPlayerState state) {
		return this.allowedStates.contains(state);
	}
}
