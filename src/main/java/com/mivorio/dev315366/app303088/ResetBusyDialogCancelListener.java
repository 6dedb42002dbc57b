/*
 * Clears showingTrackInfo on the activity when the attached dialog is cancelled, for example with
 * the back key.
 */
package com.mivorio.dev315366.app303088;

import android.content.DialogInterface;

final class ResetBusyDialogCancelListener implements DialogInterface.OnCancelListener
{

	ResetBusyDialogCancelListener(Radio43586 radio)
	{
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}

	final Radio43586 radio;
}
