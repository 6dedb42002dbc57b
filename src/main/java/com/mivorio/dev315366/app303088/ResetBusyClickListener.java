/*
 * Clears the activity's showingTrackInfo flag whenever any button it is attached to is clicked,
 * whatever the button index.
 */
package com.mivorio.dev315366.app303088;

import android.content.DialogInterface;

final class ResetBusyClickListener implements android.content.DialogInterface.OnClickListener
{

	ResetBusyClickListener(Radio43585 radio)
	{
		this.radio = radio;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}

	final Radio43585 radio;
}
