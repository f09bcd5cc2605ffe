/*
 * Handles hardware media-button broadcasts by reading the key event and driving playback through
 * the service reached via the main activity's static accessor. Volume keys only refresh the
 * activity's volume display. Transport keys call the service, and for play, pause and toggle the
 * returned state is passed on to the activity.
 */
package com.evrania.musicplayer.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.evrania.musicplayer.activities.MusicPlayerUI;
import com.evrania.musicplayer.interfaces.PlaybackServiceInterface;

public class RemoteControlReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
        if(Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) 
        {
            KeyEvent event = (KeyEvent)intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            //handle each button press once, not again on release
            if(KeyEvent.ACTION_DOWN != event.getAction())
            	return;
            // The activity is fetched statically on every press, so it must exist when a button
            // arrives. A null service makes every transport branch below fall through, while
            // volume keys still reach the activity.
            PlaybackServiceInterface playbackService = MusicPlayerUI.getMusicPlayerActivity().getPlaybackSrevice();
            
            //volume control
            if(KeyEvent.KEYCODE_VOLUME_UP == event.getKeyCode() || 
            		KeyEvent.KEYCODE_VOLUME_DOWN == event.getKeyCode() ||
            		KeyEvent.KEYCODE_VOLUME_MUTE == event.getKeyCode())
            {
            	MusicPlayerUI.getMusicPlayerActivity().refreshVolume();
            }
            //next command
            else if(KeyEvent.KEYCODE_MEDIA_NEXT == event.getKeyCode() && playbackService != null)
            {
            	playbackService.mediaNext();
            }
            //previouse command
            else if(KeyEvent.KEYCODE_MEDIA_PREVIOUS == event.getKeyCode() && playbackService != null)
            {
            	playbackService.mediaPrev();
            }
            //play command
            else if(KeyEvent.KEYCODE_MEDIA_PLAY == event.getKeyCode() && playbackService != null)
            {
            	// Play and pause both go through the toggle call, so each checks the current state
            	// first: a play press while already playing, or a pause press while paused, does
            	// nothing.
            	if(!playbackService.isMediaPlaying())
            		MusicPlayerUI.getMusicPlayerActivity().updatePlayingSate(playbackService.mediaPlayPause());
            }
            //pause command
            else if(KeyEvent.KEYCODE_MEDIA_PAUSE == event.getKeyCode() && playbackService != null)
            {
            	if(playbackService.isMediaPlaying())
            		MusicPlayerUI.getMusicPlayerActivity().updatePlayingSate(playbackService.mediaPlayPause());
            }
            //toggle play/pause command
            else if(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == event.getKeyCode() && playbackService != null)
            {
            	MusicPlayerUI.getMusicPlayerActivity().updatePlayingSate(playbackService.mediaPlayPause());
            }
        }
	}

}
