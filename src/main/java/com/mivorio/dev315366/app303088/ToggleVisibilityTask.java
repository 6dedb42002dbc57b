/*
 * Flips the current time view between visible and invisible on each run, using pendingStart as the
 * phase, so repeated posts make it blink; while the view is null nothing changes.
 */
package com.mivorio.dev315366.app303088;

import android.view.View;

final class ToggleVisibilityTask
        implements Runnable {

    ToggleVisibilityTask(Radio43578 playListFragment) {
        activity = playListFragment;
    }

    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.pendingStart) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // For example, true shows the view and becomes false, so the next run hides it.
            activity.pendingStart = !activity.pendingStart;
        }
    }

    private final Radio43578 activity;
}
