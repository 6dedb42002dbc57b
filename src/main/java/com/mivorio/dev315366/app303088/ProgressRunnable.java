package com.mivorio.dev315366.app303088;

/**
 * Shows Radio43576's play position and posts itself again every 1000 ms while the service plays.
 */
final class ProgressRunnable implements Runnable {
    final Radio43576 radio;

    ProgressRunnable(Radio43576 radio) {
        this.radio = radio;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (radio.audioService != null) {
            int position = radio.audioService.getPosition();
            if (radio.seekBar != null) {
                radio.seekBar.setProgress(position);
            }
            // A position of -1 means there is no position, and the text then reads 0:00.
            radio.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
            if (radio.audioService.isPlaying() && radio.timeCurrentView != null) {
                radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000);
            }
        }
    }
}
