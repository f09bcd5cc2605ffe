package device;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's tag reader: Robolectric's MediaMetadataRetriever shadow, plus the
 * embedded artwork that it lacks, by the file path that was set as data source.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowArtworkRetriever extends ShadowMediaMetadataRetriever {
    private static final Map<String, byte[]> sArtwork = new HashMap<>();
    private String mPath;

    public static void addArtwork(String path, byte[] picture) {
        sArtwork.put(path, picture);
    }

    @Override
    @Implementation
    protected void setDataSource(Context context, Uri uri) {
        super.setDataSource(context, uri);
        mPath = uri.toString();
    }

    @Implementation
    protected byte[] getEmbeddedPicture() {
        return sArtwork.get(mPath);
    }
}
