/*
 * Runs against one Radio43585 and reads and flips that activity's flagH field. Because the flag
 * flips on each run, the next run shows the label after one that hid it; a null label leaves the
 * flag unchanged.
 */
package com.mivorio.dev315366.app303088;

import android.view.View;

final class ProgressTimerCallback implements Runnable
{

	ProgressTimerCallback(Radio43585 radio)
	{
		this.radio = radio;
	}

	// Alternates the time label's visibility on each run.
	public final void run()
	{
		if(radio.timeCurrentView != null)
		{
			if(radio.flagH)
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			else
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			radio.flagH = !radio.flagH;
		}
	}

	final Radio43585 radio;
}
