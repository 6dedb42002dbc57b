package com.mivorio.dev315366.app303088;

import android.widget.ScrollView;

/**
 * Restores the saved scroll position of the track info view.
 */
final class Radio43587ScrollRunnable implements Runnable {
    /**
     * The owning activity.
     */
    final Radio43587 radio;

    /**
     * The view to scroll.
     */
    final ScrollView view;


    Radio43587ScrollRunnable(Radio43587 theradio, ScrollView theView) {
        radio = theradio;
        view = theView;
    }

    @Override
    public void run() {
        // This is posted so it runs after layout; before layout the view has no content height and
        // the scroll clamps to 0.
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
