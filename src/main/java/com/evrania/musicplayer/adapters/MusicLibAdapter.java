package com.evrania.musicplayer.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.evrania.musicplayer.R;
import com.evrania.musicplayer.activities.MusicPlayerUI;

/**
 * Cursor adapter of the library lists. The row set with setCurrentTrack is shown in the selected
 * colour, and track durations (ms) are shown as a time.
 */
public class MusicLibAdapter extends SimpleCursorAdapter {
    private int mCurrentTrack = -1;

    public MusicLibAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }

    /**
     * -1 marks no row.
     */
    public void setCurrentTrack(int position) {
        mCurrentTrack = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView name = (TextView) view.findViewById(R.id.trackName);
        name.setTextColor(view.getResources().getColor(
                position == mCurrentTrack ? R.color.lib_list_title_selected : R.color.lib_list_title));
        return view;
    }

    @Override
    public void setViewText(TextView view, String text) {
        if (view.getId() == R.id.duration && text != null && !text.isEmpty()) {
            text = MusicPlayerUI.formatDuration(view.getContext(), Long.parseLong(text));
        }
        super.setViewText(view, text);
    }
}
