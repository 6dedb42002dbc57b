package com.mivorio.dev315366.app303088;

import android.content.DialogInterface;

/**
 * Cancels the running track info task when the pending dialog is cancelled.
 */
final class Radio43587TaskCancelListener implements DialogInterface.OnCancelListener {
    /**
     * The owning activity.
     */
    final Radio43587 radio;

    Radio43587TaskCancelListener(Radio43587 theradio) {
        radio = theradio;
    }

    /**
     * @param dialog the cancelled dialog
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Nothing happens without a task. With one, cancel(true) may interrupt its thread, and the
        // stream task, info updates and dialog 3 are dropped too.
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            radio.pendingTrackItem = null;
            radio.infoTask = null;
            radio.removeDialog(3);
        }
    }
}
