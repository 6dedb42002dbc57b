/*
 * Sets the seek bar and time text from the service position and posts itself again every second
 * while playing, so the loop ends once playback stops.
 */
package com.mivorio.dev315366.app303088;

final class Radio43580ProgressRunnable implements Runnable {
  final Radio43580 radio;

  Radio43580ProgressRunnable(final Radio43580 ar) {
    radio = ar;
  }

  @Override
  public void run() {
    if (radio.audioService != null) {
      if (radio.seekBar != null) {
        final int currentTime = radio.audioService.getPosition();
        // A position of -1 shows "0:00" as the time.
        if (currentTime != -1) {
          radio.seekBar.setProgress(currentTime);
          radio.setTimeText(TimeFormatter.format(currentTime));
        } else {
          radio.seekBar.setProgress(currentTime);
          radio.setTimeText("0:00");
        }
        if (radio.audioService.isPlaying()) {
          radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
        }
      } else {
        // Without a seek bar, only the text is updated and the next run is posted on
        // currentTimeView.
        final int currentTime = radio.audioService.getPosition();
        if (currentTime != -1) {
          radio.setTimeText(TimeFormatter.format(currentTime));
        } else {
          radio.setTimeText("0:00");
        }
        if (radio.audioService.isPlaying()) {
          radio.currentTimeView.postDelayed(radio.progressRunnable, 1000L);
        }
      }
    }
  }
}
