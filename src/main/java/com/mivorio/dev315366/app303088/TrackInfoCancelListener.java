/*
 * On cancel of the attached dialog while a track info loader exists, it cancels the loader with
 * interruption, clears the lookup state and removes dialog 3. With no loader it does nothing.
 */
package com.mivorio.dev315366.app303088;

import android.content.DialogInterface;

final class TrackInfoCancelListener
        implements android.content.DialogInterface.OnCancelListener {

    TrackInfoCancelListener(Radio43578 fragment) {
        activity = fragment;
    }

    public final void onCancel(DialogInterface dialog) {
        if (activity.infoLoader != null) {
            activity.infoLoader.cancel(true);
            Radio43578.clearGettingTrackInfo(activity);
            Radio43578.clearInfoLoader(activity);
            activity.removeDialog(3);
        }
    }

    private final Radio43578 activity;
}
