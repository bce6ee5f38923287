package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Picks pictures or videos of the cloud: the list runs in picker mode and returns the picked
 * paths ("repos_path") to the screen that started it, under the request code of its start.
 */
public class PickerGridActivity extends GridActivity {

    /** Adds pictures to the named album; the result comes back under request code 8. */
    public static void startForAlbum(Activity activity, String collectionName) {
        start(activity, PickerGridActivity.class, "PICTURE", collectionName, false, 8);
    }

    /** Picks pictures to share (request code 6). */
    public static void startForPictures(Activity activity, String collectionName, boolean forSharing) {
        start(activity, PickerGridActivity.class, "PICTURE", collectionName, forSharing, 6);
    }

    /** Picks videos to share (request code 7). */
    public static void startForVideos(Activity activity, String collectionName, boolean forSharing) {
        start(activity, PickerGridActivity.class, "MOVIE", collectionName, forSharing, 7);
    }

    static void start(Activity activity, Class<? extends Activity> picker, String adapterType,
            String collectionName, boolean forSharing, int requestCode) {
        Intent intent = new Intent(activity, picker);
        intent.putExtra("adapter_type", adapterType);
        intent.putExtra("collection_name", collectionName);
        intent.putExtra("is_picker", true);
        intent.putExtra("is_picker_for_sharing", forSharing);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void prepareArguments(Bundle arguments) {
        super.prepareArguments(arguments);
        arguments.putBoolean("is_picker", true);
    }
}
