/*
 * Adapter that shows each title as a single text row in the platform's simple_list_item_1 layout,
 * for muscrtgrp's song list.
 */
package app.group.ui;

import android.widget.ArrayAdapter;

import com.zenrozo.musicgroup.muscrtgrp;

/**
 * One row per song title, in the order of the titles given, so a row's position indexes
 * muscrtforg.songPathList.
 */
public class SongListAdapter extends ArrayAdapter<String> {
    public SongListAdapter(muscrtgrp activity, String[] titles) {
        super(activity, android.R.layout.simple_list_item_1, titles);
    }
}
