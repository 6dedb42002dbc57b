/*
 * Playlist repeat setting: none, the current track, or all tracks.
 */
package com.mivorio.dev315366.app303088;

public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
