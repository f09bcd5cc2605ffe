package com.evrania.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.evrania.musicplayer.activities.MusicPlayerUI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerUITest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<MusicPlayerUI> start(boolean grant) throws Exception {
        File catalogue = folder.newFile("catalogue.tsv");
        Files.write(catalogue.toPath(), "/music/a.mp3\tSong\tArtist\tAlbum\t200000\n".getBytes());
        Device.install(catalogue);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        ActivityController<MusicPlayerUI> controller = Robolectric.buildActivity(MusicPlayerUI.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void startsWithThreePagesAndTheBoundService() throws Exception {
        MusicPlayerUI activity = start(true).get();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertNotNull(activity.findViewById(R.id.tabHost));
        assertNotNull(activity.findViewById(R.id.labelTrackName));
        assertNotNull(activity.findViewById(R.id.preset_spinner));
        assertSame(Device.service, activity.getPlaybackSrevice());
        assertEquals(1, ((ListView) activity.findViewById(R.id.track_list)).getAdapter().getCount());
    }

    @Test
    public void deniedPermissionShowsDialogWhoseOkCloses() throws Exception {
        MusicPlayerUI activity = start(false).get();
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.title_no_permissions), shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
