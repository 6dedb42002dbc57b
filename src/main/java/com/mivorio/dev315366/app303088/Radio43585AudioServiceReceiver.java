/*
 * Mirrors player broadcasts onto the Radio43585 screen, and only while its isPlaylistActive
 * returns true. onReceive branches on the action string. State changes set the play/pause buttons,
 * the progress timer and the list rows. Position changes move the seek bar and time label, and
 * now-playing text and error messages become the track title. All work goes directly to the screen
 * object passed to the constructor.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio43585AudioServiceReceiver extends BroadcastReceiver
{
    final Radio43585 radio;

    public Radio43585AudioServiceReceiver(Radio43585 radio)
    {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        boolean isActive = radio.isPlaylistActive();
        if(isActive){
            if("com.mivorio.dev315366.app303088.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName =
                        intent.getStringExtra("com.mivorio.dev315366.app303088.extra.STATE");
                // The player type extra is read, but its value is discarded.
                intent.getIntExtra("com.mivorio.dev315366.app303088.extra.PLAYER_TYPE", 0);
                // A missing state name, or one that is not a PlayerState constant, ends handling
                // here with no UI change and no adapter refresh.
                if(stateName == null)
                    return;
                PlayerState playerState;
                try{
                    playerState = PlayerState.valueOf(stateName);
                }catch(IllegalArgumentException _ex){
                    return;
                }
                switch (playerState){
                    // Paused is the only state that starts the progress timer; Playing, Stopped
                    // and Preparing each stop it.
                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        radio.startProgressTimer();
                        break;

                    case Playing:
                        radio.updateProgressDisplay();
                        radio.updatePlayPauseButtons(true);
                        radio.stopProgressTimer();
                        break;

                    case Stopped:
                        radio.resetProgress();
                        radio.updatePlayPauseButtons(false);
                        radio.stopProgressTimer();
                        // The title is cleared only if the status text is set and is not already
                        // the no-track message, so that message stays shown.
                        if(radio.statusText!=null && !radio.statusText.equals(
                                radio.getString(R.string.no_track)))
                            radio.setTrackTitle("");
                        break;

                    case Preparing:
                        // Preparing shows the service's now-playing text and zeroes the seek bar
                        // and time label before any position arrives.
                        if(radio.audioService!=null)
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        radio.updatePlayPauseButtons(true);
                        radio.stopProgressTimer();
                        if(radio.seekBar!=null)
                            radio.seekBar.setProgress(0);
                        radio.setTimeText("0:00");
                        break;

                    default:
                        break;
                }
                // Runs after every state that parsed, default included, so list rows can redraw.
                BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                if(adapter!=null)
                    adapter.notifyDataSetChanged();
            }
            else if("com.mivorio.dev315366.app303088.broadcast.POSITION_CHANGED".equals(action))
            {
                // The time label is updated with or without a seek bar; a missing position extra
                // counts as 0.
                if(radio.seekBar!=null)
                {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303088.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                }
                else
                {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app303088.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(position));
                }
            }
            else if("com.mivorio.dev315366.app303088.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text = intent.getStringExtra(
                        "com.mivorio.dev315366.app303088.extra.NOW_PLAYING_TEXT");
                // Examples: null or "" becomes the no-track string. "Song A" becomes "" when the
                // service is Stopped and the status text shows something other than no-track,
                // matching what the Stopped state does. Otherwise the text is shown as received.
                if(text!=null && text.length()!=0){
                    if(radio.audioService!=null && radio.audioService.getState() == PlayerState.Stopped
                            && radio.statusText!=null
                            && !radio.statusText.equals(radio.getString(R.string.no_track))){
                        text = "";
                    }
                }else{
                    text = radio.getString(R.string.no_track);
                }
                radio.setTrackTitle(text);
            }
            else if(!"com.mivorio.dev315366.app303088.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev315366.app303088.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app303088.extra.ERROR_MESSAGE");
                if(errorMessage!=null)
                    radio.setTrackTitle(errorMessage);
            }
        }
    }
}
