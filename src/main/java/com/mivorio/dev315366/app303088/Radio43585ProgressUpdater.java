/*
 * Copies the audio service's playback position into Radio43585's seek bar, when there is one, and
 * into its time text; it does nothing while audioService is null.
 */
package com.mivorio.dev315366.app303088;

final class Radio43585ProgressUpdater implements Runnable
{

	Radio43585ProgressUpdater(Radio43585 radio)
	{
		this.radio = radio;
	}

	public final void run()
	{
		// Reposts itself every 1000 ms only while playing, so the loop ends on pause or stop.
		if(radio.audioService != null)
			if(radio.seekBar != null)
			{
				int position = radio.audioService.getPosition();
				// A position of -1 still reaches the seek bar, but the time text shows "0:00"
				// instead of a formatted value.
				if(position != -1)
				{
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
				} else
				{
					radio.seekBar.setProgress(position);
					radio.setTimeText("0:00");
				}
				if(radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
			} else
			{
				int position = radio.audioService.getPosition();
				if(position != -1)
					radio.setTimeText(TimeFormatter.format(position));
				else
					radio.setTimeText("0:00");
				// With no seek bar, timeCurrentView posts the next run, so it must be non-null
				// while playback continues.
				if(radio.audioService.isPlaying())
					radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
			}
	}

	final Radio43585 radio;
}
