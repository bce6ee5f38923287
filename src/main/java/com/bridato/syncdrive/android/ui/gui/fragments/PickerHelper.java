package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.ui.description.visitor.DescriptionFilesVisitor;

import java.io.File;

/**
 * Opens an item of a data list, or, when the list picks a file for another app, fetches the
 * item and hands its file back to the caller.
 */
public class PickerHelper {

    private final Activity activity;
    private final ContentPicker picker;
    private ProgressDialog progress;
    private int mode = 1;

    public PickerHelper(Activity activity, ContentPicker picker) {
        this.activity = activity;
        this.picker = picker;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final int getMode() {
        return mode;
    }

    /** Whether the screen is a picker that returns what is chosen to its caller. */
    public final boolean isPicker() {
        return activity != null && activity.getIntent().getBooleanExtra("is_picker", false);
    }

    /** Opens the item through the visitor: a folder or album opens its list, a file its viewer. */
    public final void open(DescriptionItem item, DescriptionFilesVisitor visitor) {
        visitor.open(item);
    }

    /**
     * Hands the item's file to the caller at once when it is on the phone; otherwise reports that
     * it could not be had.
     */
    public final void pick(DescriptionItem item) throws ModelException {
        if (item == null) {
            throw new ModelException("err_illegalargument");
        }
        String path = item.getLocalFilePath();
        if (path != null && new File(path).exists()) {
            picker.onPickedItemAvailable(path);
        } else {
            picker.onPickedItemStartedDownloading(item);
            picker.onPickedItemRetrievalFailed(false);
        }
    }

    public final void dismissProgress() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        progress = null;
    }

    /** Returns the picked file to the app that asked for it. */
    public final void deliverResult(String filePath) {
        Intent result = new Intent();
        result.setData(Uri.fromFile(new File(filePath)));
        activity.setResult(Activity.RESULT_OK, result);
    }
}
