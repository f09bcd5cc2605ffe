/*
 * Playback operations the UI calls on the music service: play, pause, skip and seek, plus current
 * track metadata, progress, and audio session and effect controls.
 */
package com.evrania.musicplayer.interfaces;

import java.io.IOException;

public interface PlaybackServiceInterface {

    boolean mediaPlayPause();
    /**
     * Takes a position in the path array given to setTrackDataArray.
     */
    boolean mediaPlay(int trackID) throws IOException;
    boolean mediaNext();
    boolean mediaPrev();
    boolean mediaSeekToProcent(int procent);

    void setCurrentTrackNo(int trackNo);
    int getCurrentTrackNo();

    byte[] getAlbumArtwork();
    String getTrackArtist();
    String getTrackAlbum();
    String getTrackName();
    int getTrackDuration();
    int getTrackCurrentTime();

    boolean isMediaPlaying();

    void setTrackDataArray(String[] dataArray);

    void initControlUICallbacks(UIUpdateCallbacks callbacks);

    boolean isPrepared();

    int getAudioSessionID();

    void setAuxEffectSendLevel(float level);
}
