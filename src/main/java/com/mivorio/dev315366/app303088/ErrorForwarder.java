/*
 * Error listener that PlayerController installs: it moves the controller to ERROR, then returns
 * its error listener's answer, or false when none is set.
 */
package com.mivorio.dev315366.app303088;

import android.media.MediaPlayer;

final class ErrorForwarder implements MediaPlayer.OnErrorListener {
	final PlayerController owner;

	ErrorForwarder(PlayerController playerController) {
		this.owner = playerController;
	}

	public final boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
		this.owner.setState(MediaPlayerState.ERROR);
		return this.owner.errorListener != null ? this.owner.errorListener.onError(mediaPlayer, i, i2) : false;
	}
}
