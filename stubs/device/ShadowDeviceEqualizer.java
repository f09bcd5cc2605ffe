/*
 * Keeps five band levels and five fixed presets in memory rather than querying device audio.
 */
package device;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

/**
 * Stand-in for the device's equalizer: 5 bands with levels of -1500..1500 millibels and a few
 * named presets. Choosing a preset sets its band levels; setting one band makes the current
 * preset -1 (custom).
 */
@Implements(Equalizer.class)
public class ShadowDeviceEqualizer extends ShadowEqualizer {
    private static final String[] PRESET_NAMES = {"Normal", "Classical", "Dance", "Rock", "Pop"};
    private static final short[][] PRESET_LEVELS = {
            {0, 0, 0, 0, 0},
            {500, 300, -200, 400, 400},
            {600, 0, 200, 400, 100},
            {500, 300, -100, 300, 500},
            {-100, 200, 500, 100, -200},
    };

    private final short[] mBandLevels = new short[5];
    private short mCurrentPreset = -1;

    /**
     * Ignores both arguments and creates no audio effect, unlike Android, which attaches one to
     * the session.
     */
    @Implementation
    protected void __constructor__(int priority, int audioSession) {
    }

    @Implementation
    protected short getNumberOfBands() {
        return (short) mBandLevels.length;
    }

    @Implementation
    protected short[] getBandLevelRange() {
        return new short[] {-1500, 1500};
    }

    @Implementation
    protected short getBandLevel(short band) {
        return mBandLevels[band];
    }

    @Implementation
    protected void setBandLevel(short band, short level) {
        mBandLevels[band] = level;
        mCurrentPreset = -1;
    }

    @Implementation
    protected short getNumberOfPresets() {
        return (short) PRESET_NAMES.length;
    }

    @Implementation
    protected String getPresetName(short preset) {
        return PRESET_NAMES[preset];
    }

    @Implementation
    protected void usePreset(short preset) {
        System.arraycopy(PRESET_LEVELS[preset], 0, mBandLevels, 0, mBandLevels.length);
        mCurrentPreset = preset;
    }

    @Implementation
    protected short getCurrentPreset() {
        return mCurrentPreset;
    }
}
