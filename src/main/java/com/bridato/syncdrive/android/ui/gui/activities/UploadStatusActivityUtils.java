package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Context;
import android.widget.Toast;

import javax.inject.Inject;

/** Tells the user how the uploads stand (running, paused) with a short message over any screen. */
public class UploadStatusActivityUtils {

    private final Context context;

    @Inject
    public UploadStatusActivityUtils(Context context) {
        this.context = context;
    }

    public void showStatusMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
