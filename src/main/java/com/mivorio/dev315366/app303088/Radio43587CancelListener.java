package com.mivorio.dev315366.app303088;

import android.content.DialogInterface;

/**
 * Clears the showingTrackInfo flag when the track info dialog is cancelled.
 */

final class Radio43587CancelListener implements DialogInterface.OnCancelListener {
    /**
     * The owning activity.
     */
    final Radio43587 radio;

    Radio43587CancelListener(Radio43587 theradio) {
        radio = theradio;
    }

    /**
     * @param dialog the cancelled dialog
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Back or an outside touch cancels without a button click, so this covers what the click
        // listener misses.
        radio.showingTrackInfo = false;
    }
}
