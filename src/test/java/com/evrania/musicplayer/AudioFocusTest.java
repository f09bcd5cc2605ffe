/*
 * Robolectric tests of how playback follows audio focus, driven by PlayerTestBase's start, run and
 * playing helpers and checked against the requests and abandonments that the shadow AudioManager
 * records. Each test starts with CATALOGUE and the permission flag set to true.
 */
package com.evrania.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioManager;

public class AudioFocusTest extends PlayerTestBase {
    private ShadowAudioManager audio;

    @Before
    public void setUp() throws Exception {
        start(CATALOGUE, true);
        // The shadow keeps the last focus request and the last abandoned listener.
        audio = shadowOf((AudioManager) ui.getSystemService(Context.AUDIO_SERVICE));
    }

    @Test
    public void focusIsRequestedAtStartAndATransientLossPausesUntilTheGain() {
        // Focus for the music stream, with a lasting gain, is requested at start, before any tap.
        assertEquals(AudioManager.STREAM_MUSIC, audio.getLastAudioFocusRequest().streamType);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, audio.getLastAudioFocusRequest().durationHint);
        // playing() gives the path of the playing track, or null when nothing plays.
        run("tap track_list 0", "focus AUDIOFOCUS_LOSS_TRANSIENT");
        assertNull(playing());
        run("focus AUDIOFOCUS_GAIN");
        assertEquals("/m/a1.mp3", playing());
    }

    @Test
    public void permanentLossPausesAndALaterGainDoesNotResume() {
        // After a permanent loss, a later gain leaves playback paused.
        run("tap track_list 0", "focus AUDIOFOCUS_LOSS", "focus AUDIOFOCUS_GAIN");
        assertNull(playing());
    }

    @Test
    public void focusIsAbandonedWhenTheListHasEnded() {
        assertNull(audio.getLastAbandonedAudioFocusListener());
        // Starts the list's fourth entry and lets 61 seconds pass; the test expects playback to
        // have stopped by then.
        run("tap track_list 3", "wait 61");
        assertNull(playing());
        // The abandoned listener is the one that asked for focus.
        assertSame(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
        Object abandoned = audio.getLastAudioFocusRequest();
        run("tap Play/Pause");
        // Resuming makes a new focus request object.
        assertNotSame(abandoned, audio.getLastAudioFocusRequest());
        run("tap Play/Pause", "tap Next");
        abandoned = audio.getLastAudioFocusRequest();
        run("tap track_list 0");
        // Picking a track after a pause and Next also asks for focus again.
        assertNotSame(abandoned, audio.getLastAudioFocusRequest());
    }
}
