/*
 * Updates the elapsed-time text, and the seek bar when there is one, from the service position.
 * While playing, it reposts radio.positionUpdater every 1000 ms on whichever view is present.
 */
package com.mivorio.dev315366.app303088;

final class ProgressUpdateRunnable implements Runnable
{

	ProgressUpdateRunnable(Radio43586 radio)
	{
		this.radio = radio;
	}

	public final void run()
	{
		if(radio.audioService != null)
			if(radio.seekBar != null)
			{
				int position = radio.audioService.getPosition();
				// A position of -1 shows "0:00" instead of a formatted time.
				if(position != -1)
				{
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
				} else
				{
					radio.seekBar.setProgress(position);
					radio.setTimeText("0:00");
				}
				// When playback is not running, nothing is reposted, so the ticker stops until
				// something restarts it.
				if(radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
			} else
			{
				int position = radio.audioService.getPosition();
				if(position != -1)
					radio.setTimeText(TimeFormatter.format(position));
				else
					radio.setTimeText("0:00");
				if(radio.audioService.isPlaying())
					radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
			}
	}

	final Radio43586 radio;
}
