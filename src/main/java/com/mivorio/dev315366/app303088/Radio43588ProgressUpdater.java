package com.mivorio.dev315366.app303088;

/**
 * Updates the seek bar and the current play time from the audio service.
 */
final class Radio43588ProgressUpdater implements Runnable {

    /**
     * The owning activity.
     */
    final Radio43588 radio;

    Radio43588ProgressUpdater(Radio43588 theradio) {
        radio = theradio;
    }

    // Reposts itself every second while audio is playing.
    @Override
    public void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int duration = radio.audioService.getPosition();
                // -1 means no position. The text then shows 0:00, and the seek bar clamps -1 to 0.
                if (duration != -1) {
                    radio.seekBar.setProgress(duration);
                    int ms = duration;
                    Radio43588.setCurrentTimeFor(radio, Radio43588.formatPosition(ms));
                } else {
                    radio.seekBar.setProgress(duration);
                    Radio43588.setCurrentTimeFor(radio, "0:00");
                }

                // This is reposted only while playing. Once playback stops the chain ends, and the
                // runnable must be posted again to resume updates.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000);
                }
            } else {
                // No seek bar; only update the current time text
                int duration = radio.audioService.getPosition();
                if (duration != -1) {
                    Radio43588.setCurrentTimeFor(radio, Radio43588.formatPosition(duration));
                } else {
                    Radio43588.setCurrentTimeFor(radio, "0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // With no seek bar the time view hosts the repost, so it must be non-null
                    // here.
                    radio.currentTimeView.postDelayed(radio.progressUpdater, 1000);
                }
            }
        }
    }
}
