/*
 * Releases a MediaPlayer when run, so PlayerController can release a preparing player off the
 * calling thread; repeat runs do nothing.
 */
package com.mivorio.dev315366.app303088;

import android.media.MediaPlayer;

final class MediaPlayerReleaser implements Runnable {
	private MediaPlayer player;

	MediaPlayerReleaser(MediaPlayer refToRelease) {
		this.player = refToRelease;
	}

	public final void run() {
		if (this.player != null) {
			this.player.release();
			this.player = null;
		}
	}
}
