package com.mivorio.dev315366.app303088;

/**
 * State of the player service. The names travel as strings and are read back with valueOf, so
 * their case matters.
 */
public enum PlayerState {
	Stopped, Preparing, Playing, Paused
}
