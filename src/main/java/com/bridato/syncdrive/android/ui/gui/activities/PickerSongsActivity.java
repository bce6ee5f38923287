package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.os.Bundle;

/** Picks songs of the cloud for a playlist (request code 8) or to share (request code 9). */
public class PickerSongsActivity extends ListActivity {

    public static void start(Activity activity, String collectionName) {
        PickerGridActivity.start(activity, PickerSongsActivity.class, "SONG", collectionName, false, 8);
    }

    public static void start(Activity activity, String collectionName, boolean forSharing) {
        PickerGridActivity.start(activity, PickerSongsActivity.class, "SONG", collectionName, forSharing, 9);
    }

    @Override
    protected void prepareArguments(Bundle arguments) {
        super.prepareArguments(arguments);
        arguments.putBoolean("is_picker", true);
        // It picks songs, whatever grouping the music screen keeps.
        arguments.putInt("group_by", 1);
    }
}
