package com.mivorio.dev315366.app303088;

/**
 * Told each state PlayerController moves to.
 */
public interface StateListener {
	void onStateChanged(MediaPlayerState state);
}
