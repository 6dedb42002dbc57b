/*
 * Each run shows the current-time view if pendingFlag is true and hides it otherwise, then inverts
 * pendingFlag. Running it repeatedly therefore makes the time blink.
 */
package com.mivorio.dev315366.app303088;

import android.view.View;

final class CursorBlinkTask implements Runnable {
    final Radio43577 radio;

    CursorBlinkTask(Radio43577 radio) {
        this.radio = radio;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean nextFlag = false;
        if (radio.timeCurrentView != null) {
            if (radio.pendingFlag) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            Radio43577 radio43577 = radio;
            // Inverts the phase. When there is no time view, neither the visibility nor the flag
            // changes.
            if (!radio.pendingFlag) {
                nextFlag = true;
            }
            radio43577.pendingFlag = nextFlag;
        }
    }
}
