/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, so track info no
 * longer counts as shown.
 */
package com.mivorio.dev315366.app303088;

import android.content.DialogInterface;

final class ResetBusyCancelListener implements android.content.DialogInterface.OnCancelListener
{

	ResetBusyCancelListener(Radio43585 radio)
	{
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}

	final Radio43585 radio;
}
