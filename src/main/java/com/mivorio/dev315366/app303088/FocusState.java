package com.mivorio.dev315366.app303088;

/**
 * Whether AudioService holds the audio focus.
 */
public enum FocusState {
	NoFocus,
	Focused
}
