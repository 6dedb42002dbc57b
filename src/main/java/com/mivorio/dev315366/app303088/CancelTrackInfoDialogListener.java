/*
 * Cancelling this dialog stops any running track-info fetch on the activity, then drops the
 * pending item and the task and removes dialog 3.
 */
package com.mivorio.dev315366.app303088;

import android.content.DialogInterface;

final class CancelTrackInfoDialogListener implements DialogInterface.OnCancelListener
{

	CancelTrackInfoDialogListener(Radio43586 radio)
	{
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog)
	{
		// This does nothing once a result has arrived, because the callbacks clear infoTask before
		// they show dialog 2.
		if(radio.infoTask != null)
		{
			radio.infoTask.cancel(true);
			radio.pendingTrackInfoItem = null;
			radio.infoTask = null;
			radio.removeDialog(3);
		}
	}

	final Radio43586 radio;
}
