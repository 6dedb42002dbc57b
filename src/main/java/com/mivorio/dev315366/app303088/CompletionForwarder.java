/*
 * Completion listener that PlayerController installs on its player: it marks the controller's
 * state as playback completed, then passes the event to the controller's current completion
 * listener, if one is set.
 */
package com.mivorio.dev315366.app303088;

import android.media.MediaPlayer;

final class CompletionForwarder implements MediaPlayer.OnCompletionListener {
	final PlayerController owner;

	CompletionForwarder(PlayerController playerController) {
		this.owner = playerController;
	}

	public final void onCompletion(MediaPlayer mediaPlayer) {
		this.owner.setState(MediaPlayerState.PLAYBACK_COMPLETED);
		if (this.owner.completionListener != null) {
			this.owner.completionListener.onCompletion(mediaPlayer);
		}
	}
}
