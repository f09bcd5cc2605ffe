/*
 * Robolectric tests of the equalizer page. They read the audio effect objects out of the
 * EQFragment's fields by name through PlayerConsole.field and compare them with the sliders,
 * spinner, knobs and labels driven by run commands. They cover choosing presets, the Custom preset
 * taking over after a slider drag and keeping its sliders, the three knobs with the pager lock
 * they hold, and state kept over a quit and a new start.
 */
package com.evrania.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.evrania.musicplayer.fragments.EQFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import device.PlayerConsole;

public class EqualizerTest extends PlayerTestBase {

    @Before
    public void setUp() throws Exception {
        start(CATALOGUE, true);
    }

    /**
     * Searches the activity's fragments for the equalizer page and fails the test if it is
     * missing.
     */
    private Object effect(String name) {
        for (Fragment fragment : ui.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EQFragment) {
                return PlayerConsole.field(fragment, name);
            }
        }
        throw new AssertionError("no EQFragment");
    }

    private int band(int id) {
        return ((SeekBar) ui.findViewById(id)).getProgress();
    }

    /**
     * The selected Preset's toString, which is its name.
     */
    private String preset() {
        return String.valueOf(((Spinner) ui.findViewById(R.id.preset_spinner)).getSelectedItem());
    }

    @Test
    public void presetsEndWithCustomAndAChoiceMovesTheSliders() {
        Spinner spinner = ui.findViewById(R.id.preset_spinner);
        // Six entries with Custom last; the sixth band slider is gone.
        assertEquals(6, spinner.getCount());
        assertEquals("Custom", spinner.getItemAtPosition(5).toString());
        assertEquals(View.GONE, ui.findViewById(R.id.eq6).getVisibility());

        run("set preset_spinner Classical");
        // Classical is device preset 1, and choosing it moves the sliders to its levels, 66 and
        // 43.
        assertEquals(1, ((Equalizer) effect("presetEQ")).getCurrentPreset());
        assertEquals(66, band(R.id.eq1));
        assertEquals(43, band(R.id.eq3));
    }

    @Test
    public void sliderDragSelectsCustomWhoseSlidersComeBackAfterAnotherPreset() {
        // Dragging the second slider to 90 selects Custom, which the equalizer reports as preset
        // -1, and sets band index 1 to a level of 1200.
        run("set eq2 90");
        assertEquals("Custom", preset());
        Equalizer equalizer = (Equalizer) effect("presetEQ");
        assertEquals(-1, equalizer.getCurrentPreset());
        assertEquals(1200, equalizer.getBandLevel((short) 1));

        run("set preset_spinner Rock");
        // Rock moves the same slider to 60; going back to Custom restores 90 and the level of
        // 1200.
        assertEquals(60, band(R.id.eq2));
        run("set preset_spinner Custom");
        assertEquals(90, band(R.id.eq2));
        assertEquals(1200, equalizer.getBandLevel((short) 1));
    }

    @Test
    public void knobsSetVolumeBassAndVirtualizerAndLockThePagerWhileHeld() {
        // With a stream maximum of 15, a volume knob value of 80 sets level 12 and the label reads
        // 80; the bass and virtualizer knobs set strengths of ten times their values, 200 and 900.
        run("set volumeKnob 80", "set bassKnob 20", "set virtualizerKnob 90");
        AudioManager audio = (AudioManager) ui.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("80", text(R.id.volLabel));
        assertEquals(200, ((BassBoost) effect("bassBoost")).getRoundedStrength());
        assertEquals(900, ((Virtualizer) effect("virtualizerEffect")).getRoundedStrength());

        View knob = ui.findViewById(R.id.bassKnob);
        View pager = ui.getmMusicPlayerUIViewPager();
        // The same down event is offered to the pager: refused while the knob is held, taken after
        // it is released.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        PlayerConsole.touch(knob, MotionEvent.ACTION_DOWN, 1, 1);
        assertFalse(pager.onTouchEvent(touch));
        PlayerConsole.touch(knob, MotionEvent.ACTION_UP, 1, 1);
        assertTrue(pager.onTouchEvent(touch));
    }

    @Test
    public void stateIsSavedOnLeavingAndRestoredOnTheNextStart() throws Exception {
        // The volume is changed to 3 while the app is closed; on the next start the label reads 3
        // * 100 / 15 = 20, while bass 30 (strength 300) and the Custom slider at 20 (band level
        // -900) come back.
        run("set bassKnob 30", "set eq1 20", "quit");
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        start(CATALOGUE, true);
        assertEquals("20", text(R.id.volLabel));
        assertEquals("30", text(R.id.bassLabel));
        assertEquals(300, ((BassBoost) effect("bassBoost")).getRoundedStrength());
        assertEquals("Custom", preset());
        assertEquals(20, band(R.id.eq1));
        assertEquals(-900, ((Equalizer) effect("presetEQ")).getBandLevel((short) 0));
    }
}
