/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev315366.app303088;

import android.content.DialogInterface;

final class ProgressDialogCancelListener
        implements android.content.DialogInterface.OnCancelListener {

    ProgressDialogCancelListener(Radio43578 fragment) {
        activity = fragment;
    }

    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }

    private final Radio43578 activity;
}
