/*
 * Removes dialog 3 on the activity and shows a long toast that track info is unavailable; no
 * track-info fields are touched.
 */
package com.mivorio.dev315366.app303088;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable implements Runnable
{

	UnableToGetTrackInfoRunnable(Radio43585 radio)
	{
		this.radio = radio;
	}

	public final void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Radio43585 radio;
}
