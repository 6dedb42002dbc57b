/*
 * Scrolls a ScrollView back to Radio43578.trackInfoScrollY when run, keeping the horizontal offset
 * at zero and reading the offset at run time.
 */
package com.mivorio.dev315366.app303088;

import android.widget.ScrollView;

final class Radio43578ScrollToPositionTask
        implements Runnable {

    Radio43578ScrollToPositionTask(Radio43578 playListFragment, ScrollView scrollView) {
        activity = playListFragment;
        container = scrollView;
    }

    public final void run() {
        container.scrollTo(0, activity.trackInfoScrollY);
    }

    private final Radio43578 activity;
    private final ScrollView container;
}
