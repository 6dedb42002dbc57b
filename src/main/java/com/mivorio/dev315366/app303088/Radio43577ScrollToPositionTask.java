/*
 * Scrolls a ScrollView back to Radio43577.trackInfoScrollY, keeping the horizontal offset at zero.
 */
package com.mivorio.dev315366.app303088;

import android.widget.ScrollView;

final class Radio43577ScrollToPositionTask implements Runnable {
    final Radio43577 radio;
    final ScrollView view;

    Radio43577ScrollToPositionTask(Radio43577 radio, ScrollView scrollView) {
        this.radio = radio;
        this.view = scrollView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The offset is read when the task runs, so a value stored after construction still
        // applies.
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
