/*
 * Scrolls the given ScrollView back to the activity's saved vertical offset, trackInfoScrollY,
 * when run; the horizontal offset is zero.
 */
package com.mivorio.dev315366.app303088;

import android.widget.ScrollView;

final class Radio43586ScrollToLastPositionRunnable implements Runnable
{

	Radio43586ScrollToLastPositionRunnable(Radio43586 radio, ScrollView scrollview)
	{
		this.radio = radio;
		scrollView = scrollview;
	}

	public final void run()
	{
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}

	final Radio43586 radio;
	final ScrollView scrollView;
}
