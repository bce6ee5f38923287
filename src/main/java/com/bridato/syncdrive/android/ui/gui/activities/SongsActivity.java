package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;

import com.bridato.syncdrive.android.ui.R;

/** The songs of the cloud (search results, albums, artists, genres, playlists) as rows. */
public class SongsActivity extends ListActivity {

    @Override
    protected void prepareArguments(Bundle arguments) {
        super.prepareArguments(arguments);
        if (arguments.getString("adapter_type") == null) {
            // The side menu's music: its songs, or grouped by album its playlists.
            arguments.putString("adapter_type", "SONG");
            arguments.putInt("options_menu_res_id", R.menu.data_view_music);
        }
    }
}
