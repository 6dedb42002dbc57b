/*
 * Clears showingTrackInfo on the activity on a click from any dialog button it is attached to,
 * ignoring which one.
 */
package com.mivorio.dev315366.app303088;

import android.content.DialogInterface;

final class ResetBusyDialogClickListener implements DialogInterface.OnClickListener
{

	ResetBusyDialogClickListener(Radio43586 radio)
	{
		this.radio = radio;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}

	final Radio43586 radio;
}
