/*
 * Copies the audio service's position to Radio43583's seek bar and elapsed-time text. While
 * playback continues, it reposts progressUpdater one second later on the seek bar, or on the time
 * view if there is no seek bar. Once playback stops, the chain stops.
 */
package com.mivorio.dev315366.app303088;

/**
	 * Runnable implemented to update SeekBar progress.
	 */
	final class Radio43583ProgressUpdateTask implements Runnable {
		final Radio43583 radio;
		
		Radio43583ProgressUpdateTask(Radio43583 dialog) {
			this.radio = dialog;
		}
		
	    public final void run()
	    {
	    	if (radio.audioService != null) {
	    	    if (radio.seekBar != null) {
		    			    		
	    	    	int progress = radio.audioService.getPosition();
	    	    	// A -1 position still reaches the seek bar as is, while the text shows "0:00".
	    	    	if (progress != -1) {
	    	    		radio.seekBar.setProgress(progress);
	    	    		radio.setCurrentTimeText(TimeFormatter.format(progress));
	    	    	}
	    	    	else {
	    	    		radio.seekBar.setProgress(progress);
	    	    		radio.setCurrentTimeText("0:00");
	    	    	}
	    			if (radio.audioService.isPlaying())	radio.seekBar.postDelayed(radio.progressUpdater, 1000);	    	    
	    	    }
		    	else {
		    		int progress = radio.audioService.getPosition();
		    		if (progress != -1) {
		    			radio.setCurrentTimeText(TimeFormatter.format(progress));
		    		}
		    		else {
		    	    	radio.setCurrentTimeText("0:00");
		    		}
					if (radio.audioService.isPlaying()) radio.currentTimeView.postDelayed(radio.progressUpdater, 1000);	    	    
		    	}	    		
	    	}	    	
	    }
	}
