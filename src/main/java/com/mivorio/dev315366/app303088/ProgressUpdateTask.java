/*
 * Copies the player service's position into the seek bar and the elapsed-time text. While the
 * service is playing, it reposts radio.progressUpdater after 1000 ms, so the display keeps ticking
 * until playback stops. The loop continues only if progressUpdater refers to this task.
 */
package com.mivorio.dev315366.app303088;

final class ProgressUpdateTask implements Runnable {
    final Radio43577 radio;

    ProgressUpdateTask(Radio43577 radio) {
        this.radio = radio;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 still goes to the seek bar as is, but the text shows 0:00
                // instead of a formatted time.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000);
                }
            } else {
                // Without a seek bar, only the text is updated, and the repost goes through
                // timeCurrentView.
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
                }
            }
        }
    }
}
