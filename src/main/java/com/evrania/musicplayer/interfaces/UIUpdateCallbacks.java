/*
 * Callbacks through which the UI refreshes track info, play state and selection.
 */
package com.evrania.musicplayer.interfaces;

public interface UIUpdateCallbacks {

    void updateCurrentTrackInfo();
    void updatePlayingSate(boolean isPlaying);
    void updateCurrentTrackSelection(int trackNo);
}
