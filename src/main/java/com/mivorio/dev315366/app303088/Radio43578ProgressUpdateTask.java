/*
 * Shows Radio43578's play position once and, while the service plays, posts
 * activity.progressUpdater again one second later.
 */
package com.mivorio.dev315366.app303088;

final class Radio43578ProgressUpdateTask
        implements Runnable {

    Radio43578ProgressUpdateTask(Radio43578 playListFragment) {
        activity = playListFragment;
    }

    public final void run() {
        if (activity.audioService == null) {
            return;
        }
        // With a seek bar, the progress is updated and the next run is posted on the seek bar;
        // without one, only the time text changes and currentTimeView, which must then be
        // non-null, carries the repost.
        if (activity.seekBar != null) {
            int currentPositionMillis = activity.audioService.getPosition();
            // A position of -1 shows 0:00, and the seek bar is still given -1.
            if (currentPositionMillis != -1) {
                activity.seekBar.setProgress(currentPositionMillis);
                String currentTime = Radio43578.formatTime(currentPositionMillis);
                Radio43578.showCurrentTime(activity, currentTime);
            } else {
                activity.seekBar.setProgress(currentPositionMillis);
                String currentTime = "0:00";
                Radio43578.showCurrentTime(activity, currentTime);
            }
            if (activity.audioService.isPlaying()) {
                // Reposts activity.progressUpdater rather than this task, so the loop stops as
                // soon as playback stops.
                activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
            }
        } else {
            int currentPositionMillis = activity.audioService.getPosition();
            if (currentPositionMillis != -1) {
                String currentTime = Radio43578.formatTime(currentPositionMillis);
                Radio43578.showCurrentTime(activity, currentTime);
            } else {
                String currentTime = "0:00";
                Radio43578.showCurrentTime(activity, currentTime);
            }
            if (activity.audioService.isPlaying()) {
                activity.currentTimeView.postDelayed(activity.progressUpdater, 1000L);
            }
        }
    }

    private final Radio43578 activity;
}
