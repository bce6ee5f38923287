package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;

/** The songs of the cloud (search results, albums, artists, genres, playlists) as rows. */
public class SongsActivity extends ListActivity {

    @Override
    protected void prepareArguments(Bundle arguments) {
        super.prepareArguments(arguments);
        if (arguments.getString("adapter_type") == null) {
            arguments.putString("adapter_type", "SONG");
        }
    }
}
