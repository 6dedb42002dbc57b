/*
 * Prepared listener that PlayerController installs: it moves the controller from PREPARING to
 * PREPARED, then calls the controller's prepared listener if one is set.
 */
package com.mivorio.dev315366.app303088;

import android.media.MediaPlayer;

final class PreparedForwarder implements MediaPlayer.OnPreparedListener {
	final PlayerController owner;

	PreparedForwarder(PlayerController playerController) {
		this.owner = playerController;
	}

	public final void onPrepared(MediaPlayer mediaPlayer) {
		this.owner.setState(MediaPlayerState.PREPARED);
		if (this.owner.preparedListener != null) {
			this.owner.preparedListener.onPrepared(mediaPlayer);
		}
	}
}
