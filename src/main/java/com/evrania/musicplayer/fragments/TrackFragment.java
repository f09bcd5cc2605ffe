package com.evrania.musicplayer.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.evrania.musicplayer.R;
import com.evrania.musicplayer.activities.MusicPlayerUI;

/**
 * The current track's page: artwork, names, position and times, which MusicPlayerUI fills.
 */
public class TrackFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.music_track_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A user's drag on the position bar seeks the playing track.
        ((SeekBar) view.findViewById(R.id.seekCTime)).setOnSeekBarChangeListener(MusicPlayerUI.getMusicPlayerActivity());
    }
}
