package com.evrania.musicplayer.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.evrania.musicplayer.R;
import com.evrania.musicplayer.items.Preset;

import java.util.List;

/**
 * Shows the equalizer presets by name in the preset spinner.
 */
public class PresetAdapter extends ArrayAdapter<Preset> {

    public PresetAdapter(Context context, List<Preset> presets) {
        super(context, R.layout.preset_list_item, R.id.preset_name, presets);
    }
}
