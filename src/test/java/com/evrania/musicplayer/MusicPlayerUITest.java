/*
 * Robolectric tests of the activity's start and its two layouts: the phone pager with three pages
 * and the bound service, the dialog after a denied permission, the library still working when the
 * service cannot be bound, the sw600dp layout without a pager, and an empty catalogue.
 * Device.service is compared with the service the activity holds.
 */
package com.evrania.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TabHost;

import com.evrania.musicplayer.services.PlaybackService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import device.Device;

public class MusicPlayerUITest extends PlayerTestBase {

    @Test
    public void startsWithThreePagesAndTheBoundService() throws Exception {
        start(CATALOGUE, true);
        ViewPager pager = ui.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertNotNull(ui.findViewById(R.id.tabHost));
        assertNotNull(ui.findViewById(R.id.labelTrackName));
        assertNotNull(ui.findViewById(R.id.preset_spinner));
        // The activity holds the same service object that the harness exposes, and the first
        // track's name is already shown.
        assertSame(Device.service, ui.getPlaybackSrevice());
        assertEquals("A1", text(R.id.labelTrackName));
    }

    @Test
    public void deniedPermissionShowsADialogWhoseOkCloses() throws Exception {
        start(CATALOGUE, false);
        // With the permission not granted, nothing is bound until the answer comes.
        assertNull(ui.getPlaybackSrevice());
        run("deny");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ui.getString(R.string.title_no_permissions), shadowOf(dialog).getTitle());
        run("tap OK");
        assertTrue(ui.isFinishing());
    }

    @Test
    public void beforeTheServiceConnectsTheLibraryNarrowsAndTheAppCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Declaring the service unbindable makes bindService fail, so the service stays null while
        // the library lists still narrow by artist, then album, and quit still destroys the
        // activity.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, PlaybackService.class));
        start(CATALOGUE, true);
        assertNull(ui.getPlaybackSrevice());
        run("tap artists 0");
        assertEquals(2, ((ListView) ui.findViewById(R.id.albums)).getCount());
        run("tap albums 0");
        assertEquals(2, ((ListView) ui.findViewById(R.id.track_list)).getCount());
        run("quit");
        assertTrue(ui.isDestroyed());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletShowsTheThreeFragmentsSideBySideWithoutAPager() throws Exception {
        start(CATALOGUE, true);
        assertNull(ui.findViewById(R.id.pager));
        assertNull(ui.getmMusicPlayerUIViewPager());
        TabHost tabs = ui.findViewById(R.id.tabHost);
        // Tapping an artist moves the tabs to albums (1), and an album moves them to tracks (2).
        run("tap artists 1");
        assertEquals(1, tabs.getCurrentTab());
        assertEquals(1, ((ListView) ui.findViewById(R.id.albums)).getCount());
        run("tap albums 0");
        assertEquals(2, tabs.getCurrentTab());
        // On this layout the track list and the knobs work on one screen.
        run("tap track_list 0", "set bassKnob 40");
        assertEquals("/m/c1.mp3", playing());
        assertEquals("C1", text(R.id.labelTrackName));
        assertEquals("40", text(R.id.bassLabel));
    }

    @Test
    public void emptyLibraryShowsNoTrackAndPlaysNothing() throws Exception {
        // An empty catalogue gives no artists, the placeholder name, no playback from any button
        // and a total time of 0:00.
        start("", true);
        assertEquals(0, ((ListView) ui.findViewById(R.id.artists)).getCount());
        assertEquals("***", text(R.id.labelTrackName));
        run("tap Play/Pause", "tap Next", "tap Prev");
        assertNull(playing());
        assertEquals("0:00", text(R.id.trackTotalTime));
    }
}
