/*
 * Shared setup for the playback tests under Robolectric. Before each test it clears
 * LibraryFragment's static artist, album and tab selection. start then writes the catalogue and a
 * 4 by 4 art.png into a temporary folder, optionally grants storage permission, and hands the file
 * to a PlayerConsole, whose activity the tests read through ui. run feeds console commands in
 * order, while text and playing read a label and the MediaPlayer's loaded path.
 */
package com.evrania.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.evrania.musicplayer.activities.MusicPlayerUI;
import com.evrania.musicplayer.fragments.LibraryFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import device.Device;
import device.PlayerConsole;

/**
 * Starts MusicPlayerUI on the device stand-ins with a small catalogue: Ann has albums Alpha (two
 * tracks, the first with artwork) and Beta, Bob has Gamma.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTestBase {
    /**
     * The columns are path, title, artist, album, duration in ms and, only on a1, an artwork file
     * that is looked up in the same folder as the catalogue.
     */
    static final String CATALOGUE = "/m/a1.mp3\tA1\tAnn\tAlpha\t100000\tart.png\n"
            + "/m/a2.mp3\tA2\tAnn\tAlpha\t120000\n"
            + "/m/b1.mp3\tB1\tAnn\tBeta\t90000\n"
            + "/m/c1.mp3\tC1\tBob\tGamma\t60000\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected final PlayerConsole player = new PlayerConsole();
    protected MusicPlayerUI ui;

    /** Each test is a new process: the library's static selection starts empty, as the app's does. */
    @Before
    public void newProcess() throws Exception {
        LibraryFragment.mCurrentArtistID = -1;
        LibraryFragment.mCurrentAlbumID = -1;
        // LIB_TAB_SELECTED is private, so it is reset by reflection, and the null target works
        // because the field is static.
        Field tab = LibraryFragment.class.getDeclaredField("LIB_TAB_SELECTED");
        tab.setAccessible(true);
        tab.setInt(null, -1);
    }

    protected void start(String catalogue, boolean grant) throws Exception {
        File file = new File(folder.getRoot(), "catalogue.tsv");
        Files.write(file.toPath(), catalogue.getBytes());
        // art.png must sit beside catalogue.tsv, since Device resolves the artwork column against
        // the catalogue's folder.
        try (FileOutputStream art = new FileOutputStream(new File(folder.getRoot(), "art.png"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, art);
        }
        // Granting before start means the activity finds the permission already given, so no allow
        // or deny step is needed.
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        player.start(file);
        ui = player.activity();
    }

    protected void run(String... commands) {
        for (String command : commands) {
            player.command(command);
        }
    }

    protected String text(int id) {
        return ((TextView) ui.findViewById(id)).getText().toString();
    }

    /** The file the speaker has loaded, or null. */
    protected String playing() {
        // A paused or stopped track also gives null here, since only isPlaying decides. The path
        // comes from the private dataSource field of Robolectric's DataSource.
        return Device.player.isPlaying() ? (String) PlayerConsole.field(shadowOf(Device.player).getDataSource(), "dataSource") : null;
    }
}
