/*
 * Asks for storage read permission on Android M and later, and only once it is granted builds the
 * layout and starts and binds PlaybackService; a denial ends in a dialog whose OK finishes the
 * activity. When the binding completes, the connection registers this activity for the service's
 * callbacks, creates the notification, registers the media button receiver and releases the
 * listeners that were waiting. From then on the service drives the screen through
 * updateCurrentTrackInfo, updatePlayingSate and updateCurrentTrackSelection, while the buttons and
 * the position bar call into it. A runnable posted on the handler refreshes the position while
 * playing, and a static reference lets fragments reach the current instance.
 */
package com.evrania.musicplayer.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrania.musicplayer.R;
import com.evrania.musicplayer.adapters.MusicLibAdapter;
import com.evrania.musicplayer.broadcasts.RemoteControlReceiver;
import com.evrania.musicplayer.fragments.EQFragment;
import com.evrania.musicplayer.fragments.LibraryFragment;
import com.evrania.musicplayer.fragments.TrackFragment;
import com.evrania.musicplayer.interfaces.PlaybackServiceInterface;
import com.evrania.musicplayer.interfaces.UIUpdateCallbacks;
import com.evrania.musicplayer.services.PlaybackService;
import com.evrania.musicplayer.viewgroups.StopSwipeViewPager;
import com.evrania.musicplayer.views.NotificationView;
import com.evrania.musicplayer.views.RotaryKnobView;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's screen: library, current track and equalizer pages (side by side on a tablet)
 * above the prev, play/pause and next bar. It binds the playback service, which reports back
 * through UIUpdateCallbacks.
 */
public class MusicPlayerUI extends FragmentActivity implements UIUpdateCallbacks, SeekBar.OnSeekBarChangeListener {

    /**
     * Told once the playback service is bound.
     */
    public interface OnConnectedToPlaybackServiceListener {
        void onConnected();
    }

    /**
     * Matched in onRequestPermissionsResult to tell this request's answer from any other.
     */
    private static final int REQUEST_READ_STORAGE = 1;
    private static final int PROGRESS_UPDATE_MS = 1000;

    /**
     * Set to each new instance in onCreate and read by fragments through getMusicPlayerActivity,
     * for example TrackFragment as the listener of the position bar.
     */
    private static MusicPlayerUI sMusicPlayerActivity;

    /**
     * Null until onServiceConnected and again after onServiceDisconnected, so the click handlers,
     * the runnable and updateCurrentTrackInfo check it before use.
     */
    private PlaybackServiceInterface mPlaybackService;
    private StopSwipeViewPager mMusicPlayerUIViewPager;
    private NotificationView mNotificationView;
    /**
     * True only if bindService accepted the binding, so onDestroy unbinds only a binding that
     * exists.
     */
    private boolean mBound;
    /**
     * Holds listeners registered before the service is bound; emptied when the connection arrives.
     */
    private final List<OnConnectedToPlaybackServiceListener> mOnConnectedListeners = new ArrayList<>();
    private final Handler mHandler = new Handler();

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because the service returns its LocalBinder to this activity.
            mPlaybackService = ((PlaybackService.LocalBinder) service).getService();
            // Registered first, so the service's later UI calls reach this activity.
            mPlaybackService.initControlUICallbacks(MusicPlayerUI.this);

            // Created here, so mNotificationView is null until the binding; updatePlayingSate and
            // onDestroy check it for that reason.
            mNotificationView = new NotificationView(MusicPlayerUI.this, getPackageName());
            mNotificationView.initNotification(getString(R.string.playback_service_started));

            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.registerMediaButtonEventReceiver(new ComponentName(MusicPlayerUI.this, RemoteControlReceiver.class));

            // Copied and cleared before the calls, so each waiting listener is called once and
            // then dropped from the list.
            List<OnConnectedToPlaybackServiceListener> listeners = new ArrayList<>(mOnConnectedListeners);
            mOnConnectedListeners.clear();
            for (OnConnectedToPlaybackServiceListener listener : listeners) {
                listener.onConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped; mBound stays true, so onDestroy still unbinds.
            mPlaybackService = null;
        }
    };

    /**
     * While playing, the position follows the track about once a second.
     */
    private final Runnable mProgressUpdater = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself once playback pauses or the service goes;
            // updatePlayingSate posts it again on the next play.
            if (mPlaybackService != null && mPlaybackService.isMediaPlaying()) {
                showTrackTime(mPlaybackService.getTrackDuration());
                mHandler.postDelayed(this, PROGRESS_UPDATE_MS);
            }
        }
    };

    public static MusicPlayerUI getMusicPlayerActivity() {
        return sMusicPlayerActivity;
    }

    /**
     * m:ss, or h:mm:ss for an hour or more.
     */
    public static String formatDuration(Context context, long ms) {
        // Integer division drops the milliseconds: 3725000 ms is 3725 s, passed as 1 hour, 2
        // minutes and 5 seconds; 59999 ms gives 0 minutes and 59 seconds.
        long seconds = ms / 1000;
        if (seconds >= 3600) {
            return context.getString(R.string.durationformatlong, seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return context.getString(R.string.durationformatshort, seconds / 60, seconds % 60);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the permission check, so the instance is reachable as soon as any fragment is
        // created.
        sMusicPlayerActivity = this;

        // Before Android M the permission is granted at install time, so the screen is built at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Nothing is built until the answer arrives in onRequestPermissionsResult.
            requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
        } else {
            initPlayerUI();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_READ_STORAGE) {
            return;
        }
        // An empty result array, as when the request is interrupted, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initPlayerUI();
        } else {
            // Not cancelable, so the OK button, which finishes the activity, is the only way out.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.title_no_permissions)
                    .setMessage(R.string.msg_no_permissions)
                    .setCancelable(false)
                    .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        }
    }

    private void initPlayerUI() {
        // The resource string follows the device's resource qualifiers; the tablet layout holds
        // all three fragments at once and has no pager, so mMusicPlayerUIViewPager stays null
        // there.
        if ("tablet".equals(getString(R.string.layout_density))) {
            setContentView(R.layout.activity_music_player_ui_tablet);
        } else {
            setContentView(R.layout.activity_music_player_ui);
            mMusicPlayerUIViewPager = (StopSwipeViewPager) findViewById(R.id.pager);
            // Keep all three pages alive, so their views can be updated while another shows.
            mMusicPlayerUIViewPager.setOffscreenPageLimit(2);
            mMusicPlayerUIViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    // Position 0 is the library, 1 the current track, and any other position the
                    // equalizer.
                    switch (position) {
                        case 0:
                            return new LibraryFragment();
                        case 1:
                            return new TrackFragment();
                        default:
                            return new EQFragment();
                    }
                }

                @Override
                public int getCount() {
                    // Must match the three positions handled in getItem.
                    return 3;
                }
            });
        }

        Intent serviceIntent = new Intent(this, PlaybackService.class);
        // Starting the service as well as binding it lets it keep running after this activity
        // unbinds.
        startService(serviceIntent);
        // If this returns false, onServiceConnected does not arrive, the service reference stays
        // null and the queued listeners are not called.
        mBound = bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Removes a pending update, so the runnable does not run on a destroyed activity.
        mHandler.removeCallbacks(mProgressUpdater);
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
        if (mNotificationView != null) {
            mNotificationView.cancelNotification();
        }
        super.onDestroy();
    }

    /**
     * Null until the service is bound.
     */
    public PlaybackServiceInterface getPlaybackSrevice() {
        return mPlaybackService;
    }

    /**
     * Null on the tablet layout, which has no pager.
     */
    public StopSwipeViewPager getmMusicPlayerUIViewPager() {
        return mMusicPlayerUIViewPager;
    }

    /**
     * The listener is told once the service is bound, at once if it already is.
     */
    public void setOnConectedToPlaybackServiceListener(OnConnectedToPlaybackServiceListener listener) {
        if (mPlaybackService != null) {
            listener.onConnected();
        } else {
            mOnConnectedListeners.add(listener);
        }
    }

    /**
     * The library handed the service its track list: show the current track.
     */
    public void notifyLibCursorLoadFinished() {
        updateCurrentTrackInfo();
    }

    /**
     * Shows the music stream volume as a percentage on the volume knob and its label.
     */
    public void refreshVolume() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Multiplying before dividing keeps the percentage exact in integers: level 12 of a
        // maximum of 15 gives 1200 / 15 = 80.
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        ((TextView) findViewById(R.id.volLabel)).setText(String.valueOf(volume));
        ((RotaryKnobView) findViewById(R.id.volumeKnob)).setValue(volume);
    }

    /**
     * Each of the three handlers passes the playing state returned by the service to
     * updatePlayingSate, which sets the button and the progress loop.
     */
    public void onPlayPauseClick(View view) {
        if (mPlaybackService != null) {
            updatePlayingSate(mPlaybackService.mediaPlayPause());
        }
    }

    public void onPrevClick(View view) {
        if (mPlaybackService != null) {
            updatePlayingSate(mPlaybackService.mediaPrev());
        }
    }

    public void onNextClick(View view) {
        if (mPlaybackService != null) {
            updatePlayingSate(mPlaybackService.mediaNext());
        }
    }

    /**
     * Needs a bound service; both callers check it first.
     */
    private void showTrackTime(int duration) {
        // The bar shows the position as a percentage computed in long, since the product can
        // exceed int: 200000 ms of 400000 ms gives 50; a duration of 0 gives 0 rather than a
        // division by zero.
        int currentTime = mPlaybackService.getTrackCurrentTime();
        ((TextView) findViewById(R.id.trackTime)).setText(formatDuration(this, currentTime));
        ((SeekBar) findViewById(R.id.seekCTime)).setProgress(duration > 0 ? (int) (currentTime * 100L / duration) : 0);
    }

    @Override
    public void updateCurrentTrackInfo() {
        if (mPlaybackService == null) {
            return;
        }
        String trackName = mPlaybackService.getTrackName();
        String artist = mPlaybackService.getTrackArtist();
        String album = mPlaybackService.getTrackAlbum();
        byte[] artwork = mPlaybackService.getAlbumArtwork();
        // With no artwork, or bytes that BitmapFactory cannot decode, the bitmap is null and the
        // launcher icon is shown instead.
        Bitmap artworkBitmap = artwork == null ? null : BitmapFactory.decodeByteArray(artwork, 0, artwork.length);

        ((TextView) findViewById(R.id.labelTrackName)).setText(trackName);
        ((TextView) findViewById(R.id.labelArtist)).setText(artist);
        ((TextView) findViewById(R.id.labelAlbumName)).setText(album);
        ImageView artworkView = (ImageView) findViewById(R.id.imageView);
        if (artworkBitmap != null) {
            artworkView.setImageBitmap(artworkBitmap);
        } else {
            artworkView.setImageResource(R.drawable.ic_launcher);
        }
        // The same duration sets the total time label and scales the position bar.
        int duration = mPlaybackService.getTrackDuration();
        ((TextView) findViewById(R.id.trackTotalTime)).setText(formatDuration(this, duration));
        showTrackTime(duration);

        // Keeps the notification in step with the screen, including a null artwork bitmap.
        mNotificationView.updateTrackInfo(trackName, album, artist);
        mNotificationView.updateAlbumArtwork(artworkBitmap);
    }

    @Override
    public void updatePlayingSate(boolean isPlaying) {
        // The play/pause button is found by its tag inside the controls bar.
        findViewById(R.id.fullscreen_content_controls).findViewWithTag("playpause")
                .setBackgroundResource(isPlaying ? R.drawable.playpause : R.drawable.play);
        if (mNotificationView != null) {
            mNotificationView.updatePlayPause(isPlaying);
        }
        // Removing first leaves at most one update pending however often the state is reported.
        mHandler.removeCallbacks(mProgressUpdater);
        if (isPlaying) {
            mHandler.postDelayed(mProgressUpdater, PROGRESS_UPDATE_MS);
        }
    }

    @Override
    public void updateCurrentTrackSelection(int trackNo) {
        // Expects the track list's adapter to be a MusicLibAdapter; the row at trackNo is drawn in
        // the selected colour.
        MusicLibAdapter adapter = (MusicLibAdapter) ((ListView) findViewById(R.id.track_list)).getAdapter();
        adapter.setCurrentTrack(trackNo);
        // Redraws the visible rows so the colour change shows.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser leaves out the bar moves made by showTrackTime, which would otherwise seek the
        // track to the position just shown.
        if (fromUser && mPlaybackService != null) {
            // The bar runs as a percentage of the track; the time label is set at once rather than
            // at the next tick of the runnable.
            mPlaybackService.mediaSeekToProcent(progress);
            ((TextView) findViewById(R.id.trackTime)).setText(formatDuration(this, mPlaybackService.getTrackCurrentTime()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
