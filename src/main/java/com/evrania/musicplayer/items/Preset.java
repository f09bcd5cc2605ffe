package com.evrania.musicplayer.items;

/**
 * One entry of the equalizer preset spinner: a device preset, or Custom with id -1.
 */
public class Preset {
    private String mName;
    private int mPresetID;
    /**
     * While true, choosing Custom reloads the saved custom sliders.
     */
    private boolean mRestoreSlidesState = true;

    public Preset(String name, int presetID) {
        mName = name;
        mPresetID = presetID;
    }

    public int getPresetID() {
        return mPresetID;
    }

    public boolean isRestoreSlidesState() {
        return mRestoreSlidesState;
    }

    public void setRestoreSlidesState(boolean restoreSlidesState) {
        mRestoreSlidesState = restoreSlidesState;
    }

    /**
     * The spinner shows this text.
     */
    @Override
    public String toString() {
        return mName;
    }
}
