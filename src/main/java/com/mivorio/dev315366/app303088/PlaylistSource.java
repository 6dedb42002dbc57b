/*
 * Playlist source; PlaylistBuilder defaults to it, PlaylistStore saves its name().
 */
package com.mivorio.dev315366.app303088;

public enum PlaylistSource {
	AUTOMATIC
}
