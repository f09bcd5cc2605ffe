package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.MediaStore;

import com.evrania.musicplayer.services.PlaybackService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device under the app: fills the MediaStore stand-in and the media shadows
 * from a catalogue, and binds the real PlaybackService the way Android does.
 *
 * A catalogue is a tab-separated text file, one track a line: file path, title, artist, album,
 * duration in ms and, optionally, an artwork image file (relative to the catalogue). Empty
 * lines and lines starting with # are skipped.
 */
public final class Device {
    /** The service that bindService hands the activity. */
    public static PlaybackService service;
    /** The device's speaker: the last MediaPlayer created. */
    public static MediaPlayer player;

    private Device() {
    }

    public static void install(File catalogue) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // A device's Spinner tells its listener of a new selection once, after layout; Robolectric's
        // own shadow tells it at once, on every setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
                player = mediaPlayer;
            }
        });
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        loadCatalogue(app, catalogue);

        service = Robolectric.buildService(PlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlaybackService.class), service.onBind(null));
    }

    /**
     * Lets the main looper and the app's background loaders run until the screen is quiet.
     */
    public static void settle() {
        for (int round = 0; round < 8; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void loadCatalogue(Application app, File catalogue) throws IOException {
        Map<String, Integer> artistIds = new HashMap<>();
        Map<String, Integer> albumIds = new HashMap<>();
        List<String> lines = Files.readAllLines(catalogue.toPath(), StandardCharsets.UTF_8);
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\t");
            String path = fields[0];
            String duration = fields[4].trim();
            artistIds.putIfAbsent(fields[2], artistIds.size() + 1);
            albumIds.putIfAbsent(fields[3], albumIds.size() + 1);

            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, path);
            values.put(MediaStore.Audio.Media.TITLE, fields[1]);
            values.put(MediaStore.Audio.Media.ARTIST, fields[2]);
            values.put(MediaStore.Audio.Media.ARTIST_ID, artistIds.get(fields[2]));
            values.put(MediaStore.Audio.Media.ALBUM, fields[3]);
            values.put(MediaStore.Audio.Media.ALBUM_ID, albumIds.get(fields[3]));
            values.put(MediaStore.Audio.Media.DURATION, Integer.parseInt(duration));
            values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
            app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                    new ShadowMediaPlayer.MediaInfo(Integer.parseInt(duration), 0));
            ShadowArtworkRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, fields[1]);
            ShadowArtworkRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, fields[2]);
            ShadowArtworkRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, fields[3]);
            ShadowArtworkRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
            if (fields.length > 5 && !fields[5].trim().isEmpty()) {
                File artwork = new File(catalogue.getAbsoluteFile().getParentFile(), fields[5].trim());
                ShadowArtworkRetriever.addArtwork(path, Files.readAllBytes(artwork.toPath()));
            }
        }
    }
}
