package com.mivorio.dev315366.app303088;

import android.view.View;

/**
 * Blinks the current time view by toggling its visibility on each run.
 */
final class Radio43587BlinkRunnable implements Runnable {

    /**
     * The owning activity.
     */
    final Radio43587 radio;

    Radio43587BlinkRunnable(Radio43587 theradio) {
        radio = theradio;
    }

    // toggle visibility of the current time view
    @Override
    public void run() {
        if (radio.timeCurrentView != null) {
            // The flag is read before it flips: true shows the view, false hides it, so two runs
            // make one blink. With no view the flag is left as it is.
            if (radio.pendingRefresh) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.pendingRefresh = !radio.pendingRefresh;
        }
    }
}
