package com.mivorio.dev315366.app303088;

/**
 * Why the playlist moves on: MANUAL for a user's skip, AUTOMATIC when a track has finished.
 */
public enum AdvanceMode {
	MANUAL, AUTOMATIC
}
