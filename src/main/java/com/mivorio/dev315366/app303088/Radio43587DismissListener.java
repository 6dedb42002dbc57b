package com.mivorio.dev315366.app303088;

import android.content.DialogInterface;

/**
 * Clears the showingTrackInfo flag when a button of the track info dialog is clicked.
 */
final class Radio43587DismissListener implements DialogInterface.OnClickListener {
    /**
     * The owning activity.
     */
    final Radio43587 radio;

    Radio43587DismissListener(Radio43587 theradio) {
        radio = theradio;
    }

    /**
     * @param dialog the dialog whose button was clicked
     * @param which indicates which button was clicked
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button clears the flag; which is ignored. A cancel without a button goes to the
        // cancel listener instead.
        radio.showingTrackInfo = false;
    }
}
