/*
 * Bound Android service that owns one MediaPlayer and plays an array of track URI strings by
 * index, giving a bound client transport controls, seeking and per-track metadata through
 * LocalBinder. The client must call initControlUICallbacks after binding, because it stores the UI
 * callbacks and the context that focus changes, preparation, completion and metadata reads all
 * use. Starting a track resets the player and prepares it asynchronously. The prepared listener
 * then starts playback, sets the prepared flag and pushes track info, selection and playing state
 * to the UI. On completion, mediaNext advances to the next track; at the list's end, focus is
 * abandoned until mediaPlayPause or mediaPlay asks for it again.
 */
package com.evrania.musicplayer.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.evrania.musicplayer.broadcasts.PlayBackCommandsReceiver;
import com.evrania.musicplayer.interfaces.PlaybackServiceInterface;
import com.evrania.musicplayer.interfaces.UIUpdateCallbacks;

import java.io.IOException;

public class PlaybackService extends Service implements PlaybackServiceInterface{

	private AudioManager mAudioManager;
	private MediaPlayer mMediaPlayer;
	private UIUpdateCallbacks mUIUpdateCallbacks;
	private PlayBackCommandsReceiver mPlayBackCommandsReceiver;

	/**
	 * Starts empty so that the length checks hold before a list is set. setTrackDataArray stores
	 * whatever it is given, null included, which the null checks in the transport methods guard.
	 */
	private String mTrackDataArray[]  = new String[0];
	/**
	 * -1 means no track has been chosen. mediaPlayPause then starts a new session at track 0, and
	 * the artist and album getters return the "***" placeholder.
	 */
	private int mCurrentTrackNo = -1;
	/**
	 * Set only when a transient loss paused audio that was playing, so a later gain resumes
	 * playback only in that case and not after a user pause.
	 */
	private boolean mPausedByTransientLossOfFocus;
	/**
	 * True from onPrepared until the next mediaPlay. It guards getDuration, getCurrentPosition and
	 * seekTo, and it switches the metadata getters from the first track to the current one.
	 */
	private boolean mMediaPlayerIsPrepared  =false;
	/**
	 * Set while focus is released or lost, so mediaPlayPause and mediaPlay request it again before
	 * starting audio.
	 */
	private boolean mAudioLossOfFocus = false;
	private final IBinder mBinder = new LocalBinder();
	private Context mContext;
	private String CLASS_NAME;

	/**
	 * Hands the service object itself to clients bound in the same process.
	 */
	public class LocalBinder extends Binder{
		public PlaybackServiceInterface getService(){
			return PlaybackService.this;
		}
	}

	/**
	 * Listener for audio focus changes
	 * When audio focus is lost the MusicPlayer is initialized to Pause the playback
	 * When audio focus is regained after a transient loss the MusicPlayer is initialized to Play the playback
	 */
	private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener(){
		@Override
		public void onAudioFocusChange(int focusChange) {
			switch(focusChange)
			{
			case AudioManager.AUDIOFOCUS_GAIN:
				if(mPausedByTransientLossOfFocus)
				{                 
					mPausedByTransientLossOfFocus = false;
					// At this point the player is paused and has a track number, so mediaPlayPause
					// takes its resume branch and reports true.
					mUIUpdateCallbacks.updatePlayingSate(mediaPlayPause());
				}                 
				mAudioLossOfFocus = false;
				break;                

			case AudioManager.AUDIOFOCUS_LOSS:
				// Clearing the transient flag stops a later gain from auto-resuming after a
				// permanent loss.
				mPausedByTransientLossOfFocus = false;
				mAudioLossOfFocus = true;
				if(isMediaPlaying()) {
					mUIUpdateCallbacks.updatePlayingSate(mediaPlayPause());
				}
				break;             

			// Ducking is handled like a transient loss: playback is paused rather than lowered in
			// volume.
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:  
				if(isMediaPlaying()) {
					mPausedByTransientLossOfFocus = true;
					mUIUpdateCallbacks.updatePlayingSate(mediaPlayPause());
				}
				break;
			}

		}
	};

	public PlaybackService()
	{
		// Log tag for every message in this service.
		CLASS_NAME = getClass().getSimpleName().toUpperCase();
		mTrackDataArray  = new String[0];
		mCurrentTrackNo = -1;
	}

	@Override
	public boolean mediaPlayPause() {
		boolean lRetVal = false;
		// With a null list nothing happens and false is returned.
		if(mTrackDataArray != null){
			if(mMediaPlayer.isPlaying()){
				mMediaPlayer.pause();
				return false;
			}
			else
			{
				//Started a new play session
				if(mCurrentTrackNo == -1)
				{   
					try
					{
						// Set before the call, so if loading throws, the number stays 0 and the
						// next toggle takes the resume branch.
						mCurrentTrackNo = 0;	
						lRetVal = mediaPlay(mCurrentTrackNo);
					}catch(Exception e){
						Log.e(CLASS_NAME, "mediaPlayPause(): FAILED to play first track");
						lRetVal = false;
					}
				}
				else 
				{   
					try
					{
						// Focus given up at the list's end, or lost to another app, is asked for
						// again; mediaPlay does the same for a track it starts.
						if(mAudioLossOfFocus)
							setAudioManagerAbandonFocus(false);
						// Resumes from the paused position. Any exception from start is logged and
						// reported as false.
						mMediaPlayer.start();
						lRetVal = true;
					}catch(Exception e){
						Log.e(CLASS_NAME, "mediaPlayPause(): FAILED to play a track");
						lRetVal = false;
					}
				}
			}
		}
		return lRetVal;
	}

	@Override
	public boolean mediaPrev() {
		boolean lRetVal = false;
		// Runs only once a track has been chosen or the player is prepared; otherwise it returns
		// false.
		if(mTrackDataArray != null && (mMediaPlayerIsPrepared == true || mCurrentTrackNo != -1)){
			// At the first track nothing restarts, and the current playing state is reported; for
			// example, track 0 playing returns true.
			if(mCurrentTrackNo - 1 >= 0)
			{   
				try
				{
					// Moved before loading, so if mediaPlay throws, the next call steps from this
					// new position.
					mCurrentTrackNo--;
					lRetVal = mediaPlay(mCurrentTrackNo);
				}catch(Exception e){
					Log.e(CLASS_NAME, "mediaPrev(): FAILED to play previous track");
					e.printStackTrace();
					lRetVal = false;
				}
			}     
			else
			{
				lRetVal = mMediaPlayer.isPlaying();
			}
		}
		return lRetVal;
	}

	@Override
	public boolean mediaNext() {
		boolean lRetVal = false;
		if(mTrackDataArray != null && (mMediaPlayerIsPrepared == true || mCurrentTrackNo != -1)){
			// With 3 tracks at index 2, 3 < 3 fails and the end-of-list branch runs.
			if(mCurrentTrackNo + 1 < mTrackDataArray.length)
			{   
				try
				{
					mCurrentTrackNo++;
					lRetVal = mediaPlay(mCurrentTrackNo);
				}catch(Exception e){
					Log.e(CLASS_NAME, "mediaNext(): FAILED to play next track");
					e.printStackTrace();
					lRetVal = false;
				}
			}else
			{
				boolean aIsPlaying = mMediaPlayer.isPlaying();
				lRetVal = aIsPlaying;
				// At the end of the list with the player idle, as after the last track completes,
				// focus is released for other apps.
				if(aIsPlaying == false)
					setAudioManagerAbandonFocus(true);
			}
		}
		return lRetVal;
	}

	@Override
	public boolean mediaPlay(int aTrackID) throws IOException {
		boolean lRetVal = false;
		
		if(mTrackDataArray != null)
		{    
			mCurrentTrackNo = aTrackID;
			if(mTrackDataArray.length > 0 && aTrackID < mTrackDataArray.length && aTrackID >= 0)
			{
				// Cleared before reset so that seeking and the prepared-state getters ignore the
				// player until onPrepared sets it again; mediaPrev and mediaNext step from the
				// track number, so a track that fails to load can still be skipped.
				mMediaPlayerIsPrepared = false;
				if(mAudioLossOfFocus)
					setAudioManagerAbandonFocus(false);
				// Reset puts the player back in the idle state, which setDataSource requires after
				// a previous track.
				mMediaPlayer.reset();
				Log.e(CLASS_NAME, "mediaSong(): MediaPlayer sessionID: "+mMediaPlayer.getAudioSessionId());
				//write the received track in the Music Player
				try
				{
					mMediaPlayer.setDataSource(mContext, Uri.parse(mTrackDataArray[aTrackID]));
					mMediaPlayer.prepareAsync(); // prepare async to not block main thread
					// Each call installs a new listener that replaces the previous one.
					mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(final MediaPlayer mediaPlayer) { 	
							// Playback starts only here, once preparation has finished off the
							// main thread.
							mediaPlayer.start();
							mMediaPlayerIsPrepared = true;
							mUIUpdateCallbacks.updateCurrentTrackInfo();
							mUIUpdateCallbacks.updateCurrentTrackSelection(mCurrentTrackNo);
							mUIUpdateCallbacks.updatePlayingSate(isMediaPlaying());
						}
					});
					lRetVal = true;
				}catch(IOException ioException){
					lRetVal = false;
					ioException.printStackTrace();
					Log.e(CLASS_NAME, "mediaSong(): MediaPlayer FAILED a specified track");
					// Rethrown after logging so that the callers' catch blocks log it and return
					// false, leaving the prepared flag false.
					throw ioException;
				}
			}
		}
		return lRetVal;
	}

	@Override
	public boolean mediaSeekToProcent(int aProcent) {
		// convert procent to ms
		boolean lRetVal = false;
		if(mMediaPlayerIsPrepared){
			// The percentage is turned into milliseconds, e.g. 200000 ms at 25 gives 50000 ms.
			aProcent = (int) ((long) mMediaPlayer.getDuration() * aProcent / 100);
			mMediaPlayer.seekTo(aProcent);
			lRetVal = true;
		}
		return lRetVal;
	}

	@Override
	public void setTrackDataArray(String aTracks[]) {
		// The array is stored by reference and the index is reset. The player is not stopped here,
		// so the old track keeps going until the next mediaPlay.
		mTrackDataArray = aTracks;
        mCurrentTrackNo = -1;
	}

	@Override
	public void setAuxEffectSendLevel(float aLevel) {
		mMediaPlayer.setAuxEffectSendLevel(aLevel);
	}

	@Override
	public boolean isPrepared() {
		return mMediaPlayerIsPrepared;
	}

	@Override
	public int getTrackDuration() {
		// When the player is not prepared, the duration comes from the first track's metadata so
		// the UI can show a length before playback. An empty list or any failure gives 0.
		int aDuration = 0;
		if(mMediaPlayerIsPrepared)
		{
			aDuration = mMediaPlayer.getDuration();
		}
		else
		{
			if(mTrackDataArray.length > 0)
			{
				MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
				try
				{
					mediaMetadataRetriever.setDataSource(mContext, Uri.parse(mTrackDataArray[0]));
					String dataSourceDuration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					mediaMetadataRetriever.release();
					// A missing duration tag makes this parse throw, which the catch turns into 0.
					aDuration = Integer.valueOf(dataSourceDuration);
				}
				catch (Exception e) {
					Log.e(CLASS_NAME, "getTrackDuration(): Failed to setDataSource on: "+Uri.parse(mTrackDataArray[0]));
				}
			}
		}
		return aDuration;
	}

	@Override
	public int getTrackCurrentTime() {
		int aCurrentTime = 0;
		if(mMediaPlayerIsPrepared)
		{
			aCurrentTime = mMediaPlayer.getCurrentPosition();
		}
		return aCurrentTime;
	}

	@Override
	public String getTrackArtist() {
		// "***" is the placeholder when there is no track or an error occurs. extractMetadata can
		// return null when the tag is absent.
		String aTrackArtist = "***";
		try{
			if(mMediaPlayerIsPrepared)
			{
				MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
				if(mCurrentTrackNo == -1){
					aTrackArtist = "***";
				}
				else
				{
					mediaMetadataRetriever.setDataSource(mContext, Uri.parse(mTrackDataArray[mCurrentTrackNo]));
					aTrackArtist = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
				}
				mediaMetadataRetriever.release();
			}
			else
			{
				// Before preparation, the first track is described, matching getTrackDuration.
				if(mTrackDataArray.length > 0)
				{
					MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
					mediaMetadataRetriever.setDataSource(mContext, Uri.parse(mTrackDataArray[0]));
					aTrackArtist = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
					mediaMetadataRetriever.release();
				}
			}
		}
		catch (Exception e) {
			Log.e(CLASS_NAME, "getTrackArtist(): Exception retrieving track artist");
			e.printStackTrace();
			aTrackArtist = "***";
		}
		return aTrackArtist;
	}

	@Override
	public String getTrackAlbum() {
		// Follows the same prepared and unprepared choice as getTrackArtist, using the album key.
		String aTrackAlbum = "***";
		try{
			if(mMediaPlayerIsPrepared)
			{
				MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
				if(mCurrentTrackNo == -1){
					aTrackAlbum = "***";
				}
				else
				{
					mediaMetadataRetriever.setDataSource(mContext, Uri.parse(mTrackDataArray[mCurrentTrackNo]));
					aTrackAlbum = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
				}
				mediaMetadataRetriever.release();
			}
			else
			{
				if(mTrackDataArray.length > 0)
				{
					MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
					mediaMetadataRetriever.setDataSource(mContext, Uri.parse(mTrackDataArray[0]));
					aTrackAlbum = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
					mediaMetadataRetriever.release();
				}
			}
		}
		catch (Exception e) {
			Log.e(CLASS_NAME, "getTrackAlbum(): Exception retrieving track album");
			e.printStackTrace();
			aTrackAlbum = "***";
		}
		return aTrackAlbum;
	}

	@Override
	public String getTrackName() {
		// Chooses between the current and the first track like the artist and album getters, using
		// the title key.
		String aTrackName = "***";
		try{
		if(mMediaPlayerIsPrepared)
		{
			MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
			if(mCurrentTrackNo != -1 || mTrackDataArray.length != 0)
			{
				mediaMetadataRetriever.setDataSource(mContext, Uri.parse(mTrackDataArray[mCurrentTrackNo]));
				aTrackName = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
			}
			else
			{
				aTrackName = "***";
			}
			mediaMetadataRetriever.release();
		}
		else
		{
			if(mTrackDataArray.length > 0)
			{
				MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
				mediaMetadataRetriever.setDataSource(mContext, Uri.parse(mTrackDataArray[0]));
				aTrackName = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
				mediaMetadataRetriever.release();
			}
		}
		}
		catch (Exception e) {
			Log.e(CLASS_NAME, "getTrackName(): Exception retrieving track name");
			e.printStackTrace();
			aTrackName = "***";
		}
		return aTrackName;
	}

	@Override
	public byte[] getAlbumArtwork() {

		// Returns null when the list is empty, when no track is chosen while prepared, when the
		// source fails, or when the file has no embedded picture.
		byte[] aArtwork = null;
		if(mMediaPlayerIsPrepared)
		{
			MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
			if(mCurrentTrackNo != -1)
			{
				try{
					mediaMetadataRetriever.setDataSource(mContext, Uri.parse(mTrackDataArray[mCurrentTrackNo]));
				}catch (Exception e) {
					Log.e(CLASS_NAME, "getAlbumArtwork(): Exception retrieving Albumartwork");
					return aArtwork;
				}
				aArtwork = mediaMetadataRetriever.getEmbeddedPicture();

			}
		}else
		{
			if(mTrackDataArray.length > 0)
			{
				MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
				try
				{
					mediaMetadataRetriever.setDataSource(mContext, Uri.parse(mTrackDataArray[0]));
				}catch (Exception e) {
					Log.e(CLASS_NAME, "getAlbumArtwork(): Exception retrieving Albumartwork");
					return aArtwork;
				}
				aArtwork = mediaMetadataRetriever.getEmbeddedPicture();
			}
		}
		return aArtwork;
	}

	@Override
	public int getAudioSessionID() {
		return mMediaPlayer.getAudioSessionId();
	}

	@Override
	public boolean isMediaPlaying() {
		return mMediaPlayer.isPlaying();
	}

	@Override
	public int getCurrentTrackNo() {
		return mCurrentTrackNo;
	}

	@Override
	public void setCurrentTrackNo(int aTrackNumber) {
		// Changes the index without loading a track. mediaPrev and mediaNext step from it, and
		// mediaPlayPause resumes instead of starting track 0 unless the value is -1.
		mCurrentTrackNo = aTrackNumber;
	}

	@Override
	public IBinder onBind(Intent intent) {
			return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {

		return super.onUnbind(intent);
	}

	@Override
	public void initControlUICallbacks(UIUpdateCallbacks aUIUpdateCallbacks) {
		mUIUpdateCallbacks = aUIUpdateCallbacks;
		// The context is taken here, not in onCreate, so mediaPlay and the metadata getters depend
		// on this call having been made.
		mContext = getBaseContext();
		// The receiver is registered only once. Later calls replace the stored callbacks, but the
		// existing receiver keeps the ones it was built with.
		if(mPlayBackCommandsReceiver == null)
		{
			mPlayBackCommandsReceiver = new PlayBackCommandsReceiver(mUIUpdateCallbacks, this);
			// Matches broadcasts with this action and the default category; onDestroy unregisters
			// the receiver.
			IntentFilter aIntentFilter = new IntentFilter("com.evrania.musicplayer.BROADCAST");
		    aIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		    this.registerReceiver(mPlayBackCommandsReceiver, aIntentFilter);
		}
	}

	/**
	 * true abandons music-stream focus and sets mAudioLossOfFocus, while false requests focus and
	 * clears it.
	 */
	private void setAudioManagerAbandonFocus(boolean aAbandonFocus)
	{
		if(!aAbandonFocus)
		{
			mAudioManager.requestAudioFocus(mAudioFocusListener,  AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			mAudioLossOfFocus = false;
		}
		else
		{
			mAudioManager.abandonAudioFocus(mAudioFocusListener);
			mAudioLossOfFocus = true;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mMediaPlayer  = new MediaPlayer();	
		// Chains tracks: mediaNext loads the next index, or at the end releases focus and reports
		// the player's playing state, which the UI receives.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				mUIUpdateCallbacks.updatePlayingSate(mediaNext());
			}
		});
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Passing false requests focus, so the service holds audio focus from its creation.
		setAudioManagerAbandonFocus(false);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(CLASS_NAME, "Received start id " + startId + ": " + intent);
	    // START_STICKY asks the system to recreate the service after it is killed, in which case
	    // the intent may be null.
	    return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// The null check skips unregistering when no client ever called initControlUICallbacks.
		if(mPlayBackCommandsReceiver != null){
			unregisterReceiver(mPlayBackCommandsReceiver);
			mPlayBackCommandsReceiver = null;
		}
		// Frees the single player created in onCreate; it cannot be used after this.
		mMediaPlayer.release();
	}
	
}
