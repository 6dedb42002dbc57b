package com.mivorio.dev315366.app303088;

/**
 * ProgressTicker's callback for Radio43576: each run flips the elapsed time between visible and
 * invisible, so the time blinks while the ticker runs.
 */
final class TickCallback implements Runnable {
    final Radio43576 radio;

    TickCallback(Radio43576 radio) {
        this.radio = radio;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (radio.timeCurrentView != null) {
            radio.timeCurrentView.setVisibility(radio.playerActive ? 0 : 4);
            radio.playerActive = !radio.playerActive;
        }
    }
}
