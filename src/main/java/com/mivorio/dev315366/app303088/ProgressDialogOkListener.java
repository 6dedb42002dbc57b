/*
 * Clears showingTrackInfo when any button of the attached dialog is clicked; the button id is
 * ignored.
 */
package com.mivorio.dev315366.app303088;

import android.content.DialogInterface;

final class ProgressDialogOkListener
        implements android.content.DialogInterface.OnClickListener {

    ProgressDialogOkListener(Radio43578 fragment) {
        activity = fragment;
    }

    public final void onClick(DialogInterface dialog, int button) {
        activity.showingTrackInfo = false;
    }

    private final Radio43578 activity;
}
