/*
 * Cancelling this dialog stops the activity's running track-info task, clears the item and task
 * references, and removes dialog 3, but only when a task exists.
 */
package com.mivorio.dev315366.app303088;

import android.content.DialogInterface;

final class CancelTrackInfoListener implements android.content.DialogInterface.OnCancelListener
{

	CancelTrackInfoListener(Radio43585 radio)
	{
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog)
	{
		if(radio.trackInfoTask != null)
		{
			radio.trackInfoTask.cancel(true);
			radio.trackInfoItem = null;
			radio.trackInfoTask = null;
			radio.removeDialog(3);
		}
	}

	final Radio43585 radio;
}
