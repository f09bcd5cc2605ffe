/*
 * Drives the music player through console commands and checks what the screen, the notification
 * and the MediaPlayer show. The tests cover narrowing the library by artist and album, the bar's
 * play, pause, next and previous, moving on when a track ends, seeking, notification and
 * media-button actions, and a track the player refuses. Each test starts from the four-track
 * CATALOGUE with storage permission granted, so the full track list's rows are a1, a2, b1 and c1
 * in order. playing() reports the loaded path only while the player is playing, so null stands for
 * both paused and stopped.
 */
package com.evrania.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import device.Device;

public class PlaybackTest extends PlayerTestBase {

    @Before
    public void setUp() throws Exception {
        start(CATALOGUE, true);
    }

    /**
     * Finds the bar's play/pause button by its tag inside the fullscreen controls and returns the
     * resource its background was made from: R.drawable.playpause while a track plays and
     * R.drawable.play otherwise, as the tests below expect.
     */
    private int playButton() {
        View button = ui.findViewById(R.id.fullscreen_content_controls).findViewWithTag("playpause");
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    /**
     * Builds a fresh row view from the adapter rather than reading an on-screen child, and counts
     * the row as marked when its title has the library's selected colour.
     */
    private boolean marked(ListView list, int row) {
        TextView name = list.getAdapter().getView(row, null, list).findViewById(R.id.trackName);
        return name.getCurrentTextColor() == ui.getResources().getColor(R.color.lib_list_title_selected);
    }

    @Test
    public void libraryNarrowsByArtistThenAlbumAndPlaysTheChosenTrack() {
        ListView artists = ui.findViewById(R.id.artists);
        ListView albums = ui.findViewById(R.id.albums);
        ListView tracks = ui.findViewById(R.id.track_list);
        TabHost tabs = ui.findViewById(R.id.tabHost);
        // CATALOGUE holds two artists, Ann and Bob, and four tracks, all listed before anything is
        // chosen.
        assertEquals(2, artists.getCount());
        assertEquals(4, tracks.getCount());

        // Choosing Ann moves to the albums tab (index 1) and narrows the lists to her albums Alpha
        // and Beta and her three tracks a1, a2 and b1.
        run("tap artists 0");
        assertEquals(1, tabs.getCurrentTab());
        assertTrue(marked(artists, 0));
        assertEquals(2, albums.getCount());
        assertEquals(3, tracks.getCount());

        // Choosing Alpha moves on to the tracks tab (index 2), which leaves a1 and a2.
        run("tap albums 0");
        assertEquals(2, tabs.getCurrentTab());
        assertEquals(2, tracks.getCount());

        // Row 1 of the narrowed list is a2. Its 120000 ms show as 2:00, and because it has no
        // artwork column the launcher icon stands in.
        run("tap track_list 1");
        assertEquals("/m/a2.mp3", playing());
        assertTrue(marked(tracks, 1));
        assertEquals("A2", text(R.id.labelTrackName));
        assertEquals("Ann", text(R.id.labelArtist));
        assertEquals("Alpha", text(R.id.labelAlbumName));
        assertEquals("2:00", text(R.id.trackTotalTime));
        ImageView artwork = ui.findViewById(R.id.imageView);
        assertEquals(R.drawable.ic_launcher, shadowOf(artwork.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.playpause, playButton());

        run("tap track_list 0");
        // a1 names art.png, the 4 by 4 PNG that start writes, so its artwork is a bitmap rather
        // than a resource.
        assertEquals(4, ((BitmapDrawable) artwork.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void barPlaysPausesStepsAndStopsAtTheListsEnd() {
        // With nothing chosen, Play/Pause starts the first track, a1, and a second tap pauses it.
        run("tap Play/Pause");
        assertEquals("/m/a1.mp3", playing());
        run("tap Play/Pause");
        assertNull(playing());
        assertEquals(R.drawable.play, playButton());
        run("tap Play/Pause", "tap Next");
        assertEquals("/m/a2.mp3", playing());
        run("tap Prev");
        assertEquals("/m/a1.mp3", playing());

        // From a1 the Nexts go to a2, b1 and c1, and the fourth finds no track after c1, so c1
        // stays.
        run("tap Next", "tap Next", "tap Next", "tap Next");
        assertEquals("/m/c1.mp3", playing());
        // c1 lasts 60000 ms, so 61 s runs it out, and as the last track it leaves nothing playing.
        run("wait 61");
        assertNull(playing());
        assertEquals(R.drawable.play, playButton());

        // Destroying the service must release the MediaPlayer, which Robolectric reports as state
        // END.
        Device.service.onDestroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(Device.player).getState());
    }

    @Test
    public void finishedTrackGoesOnToTheNext() {
        // a1 lasts 100000 ms, so 101 s passes its end and the service loads a2.
        run("tap track_list 0", "wait 101");
        assertEquals("/m/a2.mp3", playing());
        assertEquals("A2", text(R.id.labelTrackName));
    }

    @Test
    public void seekBarDragMovesThePositionAndTheTimeFollows() {
        // The seek bar counts in hundredths of the track, as the long-track test shows. 50 on the
        // 100000 ms a1 means about 50000 ms, and ten more seconds give 60000 ms, shown as 1:00 and
        // progress 60.
        run("tap track_list 0", "set seekCTime 50");
        assertEquals(50000, Device.player.getCurrentPosition(), 1000);
        run("wait 10");
        assertEquals("1:00", text(R.id.trackTime));
        assertEquals(60, ((SeekBar) ui.findViewById(R.id.seekCTime)).getProgress());
    }

    @Test
    public void seekingInATrackLongerThanSixHoursLandsAtThatShareOfIt() throws Exception {
        // The default catalogue's activity is closed first, then the device is installed again on
        // a single seven-hour track of 25200000 ms.
        run("quit");
        start("/m/long.mp3\tLong\tAnn\tAlpha\t25200000\n", true);
        // Progress 90 gives 22680000 ms. Past six hours, duration times a progress of up to 100 no
        // longer fits an int (21600000 × 100 = 2160000000 > 2147483647), and this case covers that
        // range.
        run("tap track_list 0", "set seekCTime 90");
        assertEquals(22680000, Device.player.getCurrentPosition(), 1000);
    }

    @Test
    public void notificationShowsTheTrackAndItsButtonsDriveTheService() {
        // Row 2 of the full list is b1, by Ann on Beta.
        run("tap track_list 2");
        View notification = player.notificationView();
        assertEquals("B1", ((TextView) notification.findViewById(R.id.notification_track_name)).getText().toString());
        assertEquals("Beta by Ann", ((TextView) notification.findViewById(R.id.notification_artis_album_name)).getText().toString());

        run("notify action_notification_next");
        assertEquals("/m/c1.mp3", playing());
        // From c1, two Prevs step back through b1 to a2.
        run("notify action_notification_prev", "notify action_notification_prev");
        assertEquals("/m/a2.mp3", playing());
        run("notify action_notification_playpause");
        assertNull(playing());
        assertEquals(R.drawable.play, playButton());
    }

    @Test
    public void mediaButtonsDriveTheServiceAndVolumeKeysRefreshTheLabel() {
        // A second PLAY while playing keeps a1 going, and a second PAUSE keeps it paused.
        // PLAY_PAUSE then toggles back to playing before NEXT.
        run("key KEYCODE_MEDIA_PLAY", "key KEYCODE_MEDIA_PLAY");
        assertEquals("/m/a1.mp3", playing());
        run("key KEYCODE_MEDIA_PAUSE", "key KEYCODE_MEDIA_PAUSE");
        assertNull(playing());
        assertEquals(R.drawable.play, playButton());
        run("key KEYCODE_MEDIA_PLAY");
        assertEquals(R.drawable.playpause, playButton());
        run("key KEYCODE_MEDIA_PAUSE");
        run("key KEYCODE_MEDIA_PLAY_PAUSE", "key KEYCODE_MEDIA_NEXT");
        assertEquals("/m/a2.mp3", playing());
        run("key KEYCODE_MEDIA_PREVIOUS");
        assertEquals("/m/a1.mp3", playing());

        // The console raises the music stream by one for each volume key before the receiver hears
        // it, so three presses leave 3 and the app's label reads 20.
        run("key KEYCODE_VOLUME_UP", "key KEYCODE_VOLUME_UP", "key KEYCODE_VOLUME_UP");
        AudioManager audio = (AudioManager) ui.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("20", text(R.id.volLabel));
    }

    @Test
    public void trackThePlayerRefusesIsNotPlayedAndTheNextStillIs() {
        // Robolectric's MediaPlayer will throw this IOException when a2 is given as its data
        // source.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/m/a2.mp3"), new IOException("refused"));
        run("tap track_list 1");
        assertNull(playing());
        assertEquals(R.drawable.play, playButton());
        // Next counts from the refused a2, so b1 follows.
        run("tap Next");
        assertEquals("/m/b1.mp3", playing());
        run("tap track_list 3");
        assertEquals("/m/c1.mp3", playing());
    }
}
