/*
 * Turns broadcast playback commands into calls on the playback service and passes each call's
 * returned state to the UI callbacks. An integer extra picks the action: 0 toggles play/pause, 1
 * skips to the next track and 2 goes back to the previous one.
 */
package com.evrania.musicplayer.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evrania.musicplayer.interfaces.PlaybackServiceInterface;
import com.evrania.musicplayer.interfaces.UIUpdateCallbacks;

public class PlayBackCommandsReceiver extends BroadcastReceiver
{
	private UIUpdateCallbacks mUIUpdateCallbacks;
	private PlaybackServiceInterface mPlaybackService;
	
	//for loging
	private String CLASS_NAME;
	
	public PlayBackCommandsReceiver(UIUpdateCallbacks uiUpdateCallback, PlaybackServiceInterface playbackService)
	{
		mUIUpdateCallbacks = uiUpdateCallback;
		mPlaybackService = playbackService;
		CLASS_NAME = this.getClass().getSimpleName().toUpperCase();
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A missing extra falls back to 1000, which no case matches, so only the default branch
		// runs: it logs an error and calls nothing.
		int state = intent.getIntExtra("com.evrania.musicplayer.PLAYBACK_COMMAND", 1000);
		switch(state)
		{
			case 0:
				mUIUpdateCallbacks.updatePlayingSate(mPlaybackService.mediaPlayPause());
				Log.d(CLASS_NAME, "State: PLAY_PAUSE_CMD");
				break;
			case 1:
				mUIUpdateCallbacks.updatePlayingSate(mPlaybackService.mediaNext());
				Log.d(CLASS_NAME, "State: NEXT_CMD");
				break;
			case 2:
				mUIUpdateCallbacks.updatePlayingSate(mPlaybackService.mediaPrev());
				Log.d(CLASS_NAME, "State: PREV_CMD");
				break;
			default:
				Log.e(CLASS_NAME, "State: UKNOWN_STATE");
				break;
		}
		
	}

}
