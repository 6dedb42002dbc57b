/*
 * Plain two-constant enum with no fields or behavior of its own.
 */
package com.mivorio.dev315366.app303088;

enum PlaybackMode {
	STREAM,
	DOWNLOAD_AND_PLAY
}
