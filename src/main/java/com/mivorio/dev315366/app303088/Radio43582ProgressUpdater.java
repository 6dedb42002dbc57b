/*
 * Copies the audio service's position to Radio43582's seek bar and elapsed-time text. While
 * playing, it queues radio.positionRunnable again one second later, so the updates stop once
 * playback stops.
 */
package com.mivorio.dev315366.app303088;

final class Radio43582ProgressUpdater implements Runnable {
	Radio43582ProgressUpdater(Radio43582 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int j = radio.audioService.getPosition();
				// A -1 position still goes to the seek bar as is, while the text shows "0:00".
				if (j != -1) {
					radio.seekBar.setProgress(j);
					radio.setTimeText(TimeFormatter.format(j));
				} else {
					radio.seekBar.setProgress(j);
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.positionRunnable, 1000L);
			} else {
				// Without a seek bar, the one-second repost is queued on timeCurrent instead.
				int i = radio.audioService.getPosition();
				if (i != -1)
					radio.setTimeText(TimeFormatter.format(i));
				else {
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying())
					radio.timeCurrent.postDelayed(radio.positionRunnable, 1000L);
			}
		}
	}

	final Radio43582 radio;
}
