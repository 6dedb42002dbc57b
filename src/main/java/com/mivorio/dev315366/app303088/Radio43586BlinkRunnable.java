/*
 * Runs against a Radio43586 screen and does nothing while its current time view is null; otherwise
 * it keeps its phase in the screen's fallbackFlag.
 */
package com.mivorio.dev315366.app303088;

import android.view.View;

final class Radio43586BlinkRunnable implements Runnable
{

	Radio43586BlinkRunnable(Radio43586 radio)
	{
		this.radio = radio;
	}

	// Alternates the time label's visibility on each run.
	public final void run()
	{
		boolean hidden = false;
		if(radio.currentTimeView != null)
		{
			if(radio.fallbackFlag)
				radio.currentTimeView.setVisibility(View.VISIBLE);
			else
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			// Trace: false hides the view and becomes true; true shows it and becomes false.
			radio.fallbackFlag = !radio.fallbackFlag ? true : hidden;
		}
	}

	final Radio43586 radio;
}
