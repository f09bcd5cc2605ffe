/*
 * Builds the equalizer screen: band sliders, a preset spinner and three rotary knobs for volume,
 * bass boost and virtualizer, all tied to the playback service's audio session. The layout is
 * inflated first, but the audio effects are only created in initEQView once the activity reports
 * the service connection, so presetEQ stays null until then. Sliders and spinner drive each other:
 * dragging a band switches the spinner to its last, custom item and pushes slider percentages into
 * the Equalizer, while choosing a built-in preset loads its levels back into the sliders with the
 * slider listeners detached. Bass, virtualizer, chosen preset and custom band positions are
 * written to private shared preferences on pause and stop, and restored on start by a background
 * thread that waits for the equalizer to exist.
 */
package com.evrania.musicplayer.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrania.musicplayer.R;
import com.evrania.musicplayer.activities.MusicPlayerUI;
import com.evrania.musicplayer.adapters.PresetAdapter;
import com.evrania.musicplayer.items.Preset;
import com.evrania.musicplayer.views.RotaryKnobView;
import com.evrania.musicplayer.views.VerticalSeekBar;

import java.util.ArrayList;
import java.util.List;

public class EQFragment extends Fragment {
    private final String TAG = "EQFragment";
    private View eqView;
    /**
     * View ids of the band sliders, in band order; initEQView shows and wires only as many as the
     * device's equalizer reports, capped at the eight listed here.
     */
    private int presetBands[] = {R.id.eq1, R.id.eq2, R.id.eq3, R.id.eq4, R.id.eq5, R.id.eq6, R.id.eq7, R.id.eq8};
    private MusicPlayerUI mMusicPlayerUI;
    /**
     * Spinner position of the last selection. It starts at 3 to match the preset initEQView
     * applies, and the listeners compare it with the last spinner position to tell whether the
     * custom item is already active.
     */
    private int mPrevSelectedPreset = 3;
    /**
     * Preset id carried by the appended custom spinner entry; saveState also compares it with the
     * equalizer's current preset to decide whether slider positions are stored.
     */
    private int CUSTOM_PRESET_ID = -1;

    /**
     * These effects stay null until initEQView runs, and bass or virtualizer can remain null if
     * their setup throws, which is why the knob listeners and restore code check for null before
     * using them.
     */
    protected Equalizer presetEQ;
    protected BassBoost bassBoost;
    protected Virtualizer virtualizerEffect;

    public EQFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMusicPlayerUI = MusicPlayerUI.getMusicPlayerActivity();

        // Inflate the layout for this fragment
        eqView = inflater.inflate(R.layout.music_eq_view, container, false);
        return eqView;
    }

    // Called once the activity is connected to the playback service.
    public void initEQView() {
        // Every effect below is attached to this session id, so they shape whatever the service is
        // playing.
        int audioSessionID = mMusicPlayerUI.getPlaybackSrevice().getAudioSessionID();

        presetEQ = new Equalizer(0, audioSessionID);

        Spinner presetView = ((Spinner) eqView.findViewById(R.id.preset_spinner));
        List<Preset> presetList = new ArrayList<>();
        int nrPrestBands = presetEQ.getNumberOfBands();

        // One drawable instance is shared as the progress background of every shown band, sized to
        // the first slider's current width and height.
        Drawable prgrs = getResources().getDrawable(R.drawable.eq_bg);
        SeekBar tmpBar = (SeekBar) eqView.findViewById(presetBands[0]);
        prgrs.setBounds(0, 0, tmpBar.getWidth(), tmpBar.getHeight());
        // Spreads the leftover placeholder width evenly around the bands: for example a
        // placeholder of 800, sliders of 60 and 5 bands give (800 - 300) / 10 = 50, applied to
        // each band as its top and bottom padding.
        int paddingEQBandsVertical = (eqView.findViewById(R.id.eqPlaceHolder).getWidth() - tmpBar.getWidth() *  nrPrestBands) / (nrPrestBands * 2);
        // Half the thumb drawable's height becomes each band's left and right padding.
        int eqHeadPadding = getResources().getDrawable(R.drawable.eq_head).getIntrinsicHeight() / 2;

        for(int i = 0; i < nrPrestBands && i < presetBands.length; i++) {
            SeekBar band = (SeekBar) eqView.findViewById(presetBands[i]);
            band.setVisibility(View.VISIBLE);
            band.setOnSeekBarChangeListener(mEQBandListener);
            band.setProgressDrawable(prgrs);
            band.setPadding(eqHeadPadding, paddingEQBandsVertical, eqHeadPadding, paddingEQBandsVertical);
        }

        // init BassBoost
        try {
            // The label's starting text seeds the effect strength, so it must parse as an integer;
            // otherwise the exception lands in the catch below and both effects may be left null
            // or unconfigured.
            int bassStr = Integer.parseInt(((TextView)eqView.findViewById(R.id.bassLabel)).getText().toString());
            bassBoost = new BassBoost(100, audioSessionID);
            // For example a label of 66 becomes a strength of 660 on the effect's 0 to 1000 scale.
            bassBoost.setStrength((short) (bassStr * 10)); // UI level scaled to the effect strength
            bassBoost.setEnabled(true);

            // init Virtualizer
            int virtStrr = Integer.parseInt(((TextView)eqView.findViewById(R.id.virtualizerLabel)).getText().toString());
            virtualizerEffect = new Virtualizer(100, audioSessionID);
            virtualizerEffect.setStrength((short) (virtStrr * 10)); // UI level scaled to the effect strength
            virtualizerEffect.setEnabled(true);
            mMusicPlayerUI.getPlaybackSrevice().setAuxEffectSendLevel(1);

            Log.d(TAG, "Bass boost " + bassBoost.hasControl());
            Log.d(TAG, "Virtualizer boost " + virtualizerEffect.hasControl());
        } catch (Exception e) {
            // A device without these effects still gets its presets below.
            Log.d(TAG, "InitEQView(): FAILED to initilize bass boost and virtualizer");
            e.printStackTrace();
        }

        try {
            // init the presets
            for (short i = 0; presetEQ.getNumberOfPresets() > i; i++) {
                String cName = presetEQ.getPresetName(i);
                Preset preset = new Preset(cName, i);
                presetList.add(preset);
                Log.d(TAG, "Preset " + i + ": " + cName);
            }

            // The custom entry is appended last; both listeners and restoreState find it as
            // adapter count minus one rather than by its id.
            presetList.add(new Preset("Custom", CUSTOM_PRESET_ID));

            if (!presetEQ.getEnabled()) {
                presetEQ.setEnabled(true);
            }

            // Index 3 matches the initial mPrevSelectedPreset, so the applied preset, the sliders
            // and the spinner selection set just below agree.
            presetEQ.usePreset((short)3);   // Set default preset view
            refreshEQBandsSliders();

            Log.d(TAG, "End init EQ.");
        } catch (Exception e) {
            Log.d(TAG, "InitEQView(): FAILED to initilize audio engine effects");
            e.printStackTrace();
        }

        PresetAdapter spinnerArrayAdapter = new PresetAdapter(mMusicPlayerUI.getBaseContext(), presetList);
        presetView.setAdapter(spinnerArrayAdapter);
        presetView.setSelection(mPrevSelectedPreset);
        ((Spinner) eqView.findViewById(R.id.preset_spinner)).setOnItemSelectedListener(mEQItemSelectionListener);

        // Set the VOl
        AudioManager audioManager = ((AudioManager) mMusicPlayerUI.getSystemService(Context.AUDIO_SERVICE));
        TextView volLabel = (TextView) eqView.findViewById(R.id.volLabel);
        RotaryKnobView volKnobView = ((RotaryKnobView) eqView.findViewById(R.id.volumeKnob));
        volKnobView.setStopSwipeViewPager(mMusicPlayerUI.getmMusicPlayerUIViewPager());

        // Converts the device volume to a 0 to 100 level with integer division: 7 of a maximum 15
        // gives 700 / 15 = 46.
        int currentVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        volLabel.setText(String.valueOf(currentVol));
        volKnobView.setValue(currentVol);

        volKnobView.setKnobListener(new RotaryKnobView.RotaryKnobListener() {
            @Override
            public void onKnobChanged(int arg) {
                TextView volLabel = (TextView) eqView.findViewById(R.id.volLabel);
                // The knob reports a change rather than an absolute value, so the label text is
                // the running level it is added to.
                int newVolLevel = Integer.parseInt(volLabel.getText().toString()) + arg;

                // Change the volume, set a new value to the audio service
                AudioManager audioManager = (AudioManager) mMusicPlayerUI.getBaseContext().getSystemService(Context.AUDIO_SERVICE);
                // Maps the level back to device steps: level 50 with a maximum of 15 gives 750 /
                // 100 = 7; flags 0 means no system volume UI is shown.
                int streamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * newVolLevel / 100;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);

                volLabel.setText(String.valueOf(newVolLevel));
            }
        });

        // Set the Bass Level
        RotaryKnobView bassKnobView = ((RotaryKnobView) eqView.findViewById(R.id.bassKnob));
        bassKnobView.setStopSwipeViewPager(mMusicPlayerUI.getmMusicPlayerUIViewPager());
        bassKnobView.setKnobListener(new RotaryKnobView.RotaryKnobListener() {
            @Override
            public void onKnobChanged(int arg) {
                TextView bassLabel = (TextView) eqView.findViewById(R.id.bassLabel);
                // Same delta pattern as the volume knob; the label always moves, while the effect
                // strength is only updated when the effect was created.
                int newBassLevel = Integer.parseInt(bassLabel.getText().toString()) + arg;
                bassLabel.setText(String.valueOf(newBassLevel));
                if(bassBoost != null) {
                    bassBoost.setStrength((short) (newBassLevel * 10)); // UI level scaled to the effect strength
                }
            }
        });

        // Set the Virtualizer
        RotaryKnobView virtualizerKnobView = ((RotaryKnobView) eqView.findViewById(R.id.virtualizerKnob));
        virtualizerKnobView.setStopSwipeViewPager(mMusicPlayerUI.getmMusicPlayerUIViewPager());
        virtualizerKnobView.setKnobListener(new RotaryKnobView.RotaryKnobListener() {
            @Override
            public void onKnobChanged(int arg) {
                TextView virtualizerLabel = (TextView) eqView.findViewById(R.id.virtualizerLabel);
                int newVirtualizerLevel = Integer.parseInt(virtualizerLabel.getText().toString()) + arg;
                virtualizerLabel.setText(String.valueOf(newVirtualizerLevel));
                if(virtualizerEffect != null) {
                    virtualizerEffect.setStrength((short) (newVirtualizerLevel * 10)); // UI level scaled to the effect strength
                }
            }
        });
    }

    /**
     * Detaching the listener lets code set slider progress without onProgressChanged switching the
     * spinner to custom and writing the levels back into the equalizer.
     */
    private void enableEQBandListeners(boolean isEnabled) {
        for (int i = 0; i < presetEQ.getNumberOfBands(); i++) {
            SeekBar band = (SeekBar) eqView.findViewById(presetBands[i]);

            if(isEnabled) {
                band.setOnSeekBarChangeListener(mEQBandListener);
            } else {
                band.setOnSeekBarChangeListener(null);
            }
        }
    }

    /**
     * Maps each slider's 0 to 100 progress onto the equalizer's band level range. With a range of
     * -1500 to 1500, length is 3000 and low is -1500, so progress 75 gives 75 * 3000 / 100 - 1500
     * = 750. When the range's minimum is not negative, low stays 0.
     */
    protected void updateEQFromSliders() {
        short low = 0;
        if (presetEQ.getBandLevelRange()[0] < 0) {
            low = presetEQ.getBandLevelRange()[0];
        }
        int length = presetEQ.getBandLevelRange()[1] - presetEQ.getBandLevelRange()[0];
        for (short i = 0; i < presetEQ.getNumberOfBands(); i++) {
            short newLevel = (short)((((SeekBar) eqView.findViewById(presetBands[i])).getProgress() * length / 100) + low);
            presetEQ.setBandLevel(i, newLevel);
        }
    }

    /**
     *  Refresh the EQ sliders state as per the presetEQ values.
     */
    public void refreshEQBandsSliders() {
        // Disable listeners and refresh EQ UI
        enableEQBandListeners(false);
        // Inverse of updateEQFromSliders: with the same -1500 to 1500 range, a level of 750 gives
        // (750 + 1500) * 100 / 3000 = 75. The length is a float so the division keeps its fraction
        // until the cast truncates.
        int bandPercent;
        float length = presetEQ.getBandLevelRange()[1] - presetEQ.getBandLevelRange()[0];
        int low = 0;
        if (presetEQ.getBandLevelRange()[0] < 0) {
            low = presetEQ.getBandLevelRange()[0];
        }
        for (short i = 0; i < presetEQ.getNumberOfBands(); i++) {
            bandPercent = (int) (((presetEQ.getBandLevel(i) - low) * 100) / length);
            Log.d("APP", "EQ % set " + i + ", level: " + bandPercent);
            ((SeekBar) eqView.findViewById(presetBands[i])).setProgress(bandPercent);
        }
        enableEQBandListeners(true);
    }

    /**
     * Callers pass a spinner position, which equals the preset index only for the built-in items;
     * the sliders are refreshed from the equalizer right after the preset is applied.
     */
    public void setPreset(int presetId) {
        presetEQ.usePreset((short) presetId);
        refreshEQBandsSliders();

        if (!presetEQ.getEnabled()) {
            presetEQ.setEnabled(true);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The connection callback is where initEQView is invoked, so the effects and all control
        // wiring depend on the activity firing it.
        mMusicPlayerUI.setOnConectedToPlaybackServiceListener(new MusicPlayerUI.OnConnectedToPlaybackServiceListener() {
            @Override
            public void onConnected() {
                initEQView();
            }
        });
    }

    /**
     * Returns false without writing when the equalizer has not been created. With isEqBandsOnly
     * true the bass and virtualizer values are left as previously saved, and slider progress is
     * written only when the equalizer reports the custom id, covering the eq1 to eq5 sliders.
     */
    private boolean saveState(boolean isEqBandsOnly) {
        // Nothing is saved before initEQView has built the equalizer.
        if (presetEQ == null) {
            return false;
        }
        SharedPreferences eqViewInfo = getActivity().getSharedPreferences("bundle_update_eq_fragment", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = eqViewInfo.edit();

        if(!isEqBandsOnly) {
            editor.putInt("bundle_update_eq_fragment_bass",
                    Integer.valueOf(((TextView) eqView.findViewById(R.id.bassLabel)).getText().toString()));
            editor.putInt("bundle_update_eq_fragment_virt",
                    Integer.valueOf(((TextView) eqView.findViewById(R.id.virtualizerLabel)).getText().toString()));
        }

        short eqID = presetEQ.getCurrentPreset();
        editor.putInt("bundle_update_eq_fragment_preset", eqID);

        if (eqID == CUSTOM_PRESET_ID) {
            editor.putInt("bundle_update_eq_fragment_preset", CUSTOM_PRESET_ID);
            editor.putInt("bundle_update_eq_fragment_eq1", ((VerticalSeekBar) eqView.findViewById(R.id.eq1)).getProgress());
            editor.putInt("bundle_update_eq_fragment_eq2", ((VerticalSeekBar) eqView.findViewById(R.id.eq2)).getProgress());
            editor.putInt("bundle_update_eq_fragment_eq3", ((VerticalSeekBar) eqView.findViewById(R.id.eq3)).getProgress());
            editor.putInt("bundle_update_eq_fragment_eq4", ((VerticalSeekBar) eqView.findViewById(R.id.eq4)).getProgress());
            editor.putInt("bundle_update_eq_fragment_eq5", ((VerticalSeekBar) eqView.findViewById(R.id.eq5)).getProgress());
        }

        // This marker key is what restoreState checks to know that a save has happened at least
        // once.
        editor.putString("bundle_update_eq_fragment_data", "DADA IN");
        // commit writes synchronously, so the values are on disk before the lifecycle call
        // continues.
        editor.commit();

        return true;
    }

    /**
     * Returns true whether or not anything is restored; with no saved marker it does nothing.
     * Otherwise a background thread polls every 100 ms until initEQView has created the equalizer,
     * then posts the restore once to the UI thread, since the views and effects are touched there.
     */
    private boolean restoreState(final boolean isEqBandsOnly) {
        SharedPreferences eqViewInfo = getActivity().getSharedPreferences("bundle_update_eq_fragment", Context.MODE_PRIVATE);

        if(eqViewInfo == null || !eqViewInfo.contains("bundle_update_eq_fragment_data")) {
            return true;
        }

        // wait for initEQView to finish using mMusicPlayerUI.setOnConectedToPlaybackServiceListener(), and the pass also into the UI thread
        Thread restoreEQThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isEQInitialized = false;

                while(!isEQInitialized) {
                    if(presetEQ == null) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    // Set before posting so the loop exits after queuing exactly one UI runnable.
                    isEQInitialized = true;
                    mMusicPlayerUI.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SharedPreferences eqViewInfo = getActivity().getSharedPreferences("bundle_update_eq_fragment", Context.MODE_PRIVATE);

                            // Bass and virtualizer default to 66 when their keys are missing;
                            // label, knob and effect strength are each set so all three agree.
                            if(!isEqBandsOnly) {
                                // The volume is the device's own, which may have changed meanwhile.
                                mMusicPlayerUI.refreshVolume();
                                ((TextView) eqView.findViewById(R.id.bassLabel)).setText(String.valueOf(eqViewInfo.getInt("bundle_update_eq_fragment_bass", 66)));
                                ((TextView) eqView.findViewById(R.id.virtualizerLabel)).setText(String.valueOf(eqViewInfo.getInt("bundle_update_eq_fragment_virt", 66)));

                                ((RotaryKnobView) eqView.findViewById(R.id.bassKnob)).setValue(eqViewInfo.getInt("bundle_update_eq_fragment_bass", 66));
                                ((RotaryKnobView) eqView.findViewById(R.id.virtualizerKnob)).setValue(eqViewInfo.getInt("bundle_update_eq_fragment_virt", 66));
                                if(bassBoost != null) {
                                    bassBoost.setStrength((short) (eqViewInfo.getInt("bundle_update_eq_fragment_bass", 66) * 10)); // UI level scaled to the effect strength
                                }
                                if(virtualizerEffect != null) {
                                    virtualizerEffect.setStrength((short) (eqViewInfo.getInt("bundle_update_eq_fragment_virt", 66) * 10)); // UI level scaled to the effect strength
                                }
                            }

                            // A missing preset key falls back to index 0.
                            short eqID = (short) eqViewInfo.getInt("bundle_update_eq_fragment_preset", 0);
                            Spinner presetSpinner = ((Spinner) eqView.findViewById(R.id.preset_spinner));

                            // A built-in preset is applied through the spinner's selection
                            // listener rather than directly.
                            if (eqID != CUSTOM_PRESET_ID) {
                                presetSpinner.setSelection(eqID);
                            } else {
                                // Listeners are detached while the saved positions are set, so
                                // each setProgress does not trigger its own equalizer write; the
                                // custom item is then selected and all band levels are pushed at
                                // once by updateEQFromSliders.
                                enableEQBandListeners(false);
                                ((VerticalSeekBar) eqView.findViewById(R.id.eq1)).setProgress(eqViewInfo.getInt("bundle_update_eq_fragment_eq1", 50));
                                ((VerticalSeekBar) eqView.findViewById(R.id.eq2)).setProgress(eqViewInfo.getInt("bundle_update_eq_fragment_eq2", 50));
                                ((VerticalSeekBar) eqView.findViewById(R.id.eq3)).setProgress(eqViewInfo.getInt("bundle_update_eq_fragment_eq3", 50));
                                ((VerticalSeekBar) eqView.findViewById(R.id.eq4)).setProgress(eqViewInfo.getInt("bundle_update_eq_fragment_eq4", 50));
                                ((VerticalSeekBar) eqView.findViewById(R.id.eq5)).setProgress(eqViewInfo.getInt("bundle_update_eq_fragment_eq5", 50));
                                enableEQBandListeners(true);

                                // Select the last custom EQ
                                eqID = (short)(presetSpinner.getAdapter().getCount() - 1);
                                ((Spinner) eqView.findViewById(R.id.preset_spinner)).setSelection(eqID);
                                updateEQFromSliders();
                            }
                        }
                    });
                }
            }
        });

        restoreEQThread.start();

        return true;
    }

    @Override
    public void onStop() {
        // Saving happens on both pause and stop; the stop save repeats what pause already wrote.
        saveState(false);
        super.onStop();
    }

    @Override
    public void onPause() {
        saveState(false);
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen reloads the saved controls once the
        // equalizer exists.
        restoreState(false);
    }

    @Override
    public void onDestroy() {
        // Released with the fragment, so they don't go on acting on the service's session.
        if (presetEQ != null) {
            presetEQ.release();
        }
        if (bassBoost != null) {
            bassBoost.release();
        }
        if (virtualizerEffect != null) {
            virtualizerEffect.release();
        }
        super.onDestroy();
    }

    /** Listeners */
    private SeekBar.OnSeekBarChangeListener mEQBandListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // Fires only while the listener is attached, which refreshEQBandsSliders and
            // restoreState prevent during their own slider updates.
            Spinner presetSpinner = (Spinner) eqView.findViewById(R.id.preset_spinner);
            int customPresetItemID = presetSpinner.getAdapter().getCount() - 1; // the custom preset is the last item

            // if the current selection is not the custom one, select it!
            if (mPrevSelectedPreset != customPresetItemID) {
                ((Preset) presetSpinner.getItemAtPosition(customPresetItemID)).setRestoreSlidesState(false);
                presetSpinner.setSelection(customPresetItemID);
            }

            updateEQFromSliders();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Chooses among three cases: selecting custom with its restore flag set reloads the saved
     * custom bands; leaving custom first saves its band positions and then applies the new preset;
     * any other built-in selection just applies that preset.
     */
    private AdapterView.OnItemSelectedListener mEQItemSelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Guards against a position past the end of the adapter.
            if(parent.getCount() > position) {
                int customPresetItemID = parent.getAdapter().getCount() - 1;
                Preset currSelectedItem = ((Preset)parent.getItemAtPosition(position));

                if (currSelectedItem.getPresetID() == CUSTOM_PRESET_ID && currSelectedItem.isRestoreSlidesState()) {
                    restoreState(true);
                }
                // If the last selected preset was custom, than save it's state
                else if (((Preset) parent.getItemAtPosition(mPrevSelectedPreset)).getPresetID() == CUSTOM_PRESET_ID) {
                    saveState(true);
                    setPreset(position);
                } else if (customPresetItemID != position) {
                    setPreset(position);
                }

                // Re-arms the flag so a later explicit choice of custom reloads the saved
                // positions again.
                if (!currSelectedItem.isRestoreSlidesState()) {
                    currSelectedItem.setRestoreSlidesState(true);
                }

                // Recorded last, after the checks above have compared against the previous
                // position.
                mPrevSelectedPreset = position;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
}
