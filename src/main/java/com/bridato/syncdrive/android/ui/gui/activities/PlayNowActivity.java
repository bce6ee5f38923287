package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;

/** The play-now queue: the songs queued to play, as rows. */
public class PlayNowActivity extends ListActivity {

    @Override
    protected void prepareArguments(Bundle arguments) {
        super.prepareArguments(arguments);
        arguments.putString("adapter_type", "PLAY_NOW_ITEM");
    }
}
