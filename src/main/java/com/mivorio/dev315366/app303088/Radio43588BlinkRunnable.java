package com.mivorio.dev315366.app303088;

import android.view.View;

/**
 * Blinks the current time view by toggling its visibility on each run.
 */
final class Radio43588BlinkRunnable implements Runnable {

    /**
     * The owning activity.
     */
    final Radio43588 radio;

    Radio43588BlinkRunnable(Radio43588 theradio) {
        radio = theradio;
    }

    // toggle visibility of the current time view
    @Override
    public void run() {
        if (radio.currentTimeView != null) {
            // The flag is read before it flips: true shows the view, false hides it, so two runs
            // make one blink. With no view the flag is left as it is.
            if (radio.pendingFlag) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.pendingFlag = !radio.pendingFlag;
        }
    }
}
