/*
 * Flips the Radio43579 elapsed time view between visible and invisible on each run, using the
 * screen's fromSavedState flag as the toggle state, so running it repeatedly makes the time blink.
 */
package com.mivorio.dev315366.app303088;

import android.view.View;

final class Radio43579ToggleVisibilityTask
        implements Runnable {

    Radio43579ToggleVisibilityTask(Radio43579 playListFragment) {
        activity = playListFragment;
    }

    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.fromSavedState) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.fromSavedState = !activity.fromSavedState;
        }
    }

    private final Radio43579 activity;
}
