/*
 * Eleven media player states, from IDLE through preparing and playback to RELEASED.
 */
package com.mivorio.dev315366.app303088;

public enum MediaPlayerState {
	IDLE,
	ERROR,
	INITIALIZED,
	PREPARING,
	PREPARED,
	STARTED,
	STOPPED,
	PLAYBACK_COMPLETED,
	PAUSED,
	RELEASING,
	RELEASED
}
