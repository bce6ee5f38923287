package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.os.Bundle;

/** Picks documents of the cloud to share (request code 10). */
public class PickerDocumentsActivity extends ListActivity {

    public static void start(Activity activity, String collectionName, boolean forSharing) {
        PickerGridActivity.start(activity, PickerDocumentsActivity.class, "DOCUMENT", collectionName, forSharing, 10);
    }

    @Override
    protected void prepareArguments(Bundle arguments) {
        super.prepareArguments(arguments);
        arguments.putBoolean("is_picker", true);
    }
}
