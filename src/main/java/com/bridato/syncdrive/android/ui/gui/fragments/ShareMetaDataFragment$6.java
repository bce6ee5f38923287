/*
 * Handles the dialog that asks which kind of content to pick for sharing. Gallery and file go
 * through the fragment's own launch methods. The other choices start a picker activity statically,
 * each with the same null and true arguments.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.support.v4.app.FragmentActivity;

import com.bridato.syncdrive.android.ui.gui.activities.PickerDocumentsActivity;
import com.bridato.syncdrive.android.ui.gui.activities.PickerGridActivity;
import com.bridato.syncdrive.android.ui.gui.activities.PickerSongsActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.SelectionDialog$OnItemSelectionListener;

class ShareMetaDataFragment$6 implements SelectionDialog$OnItemSelectionListener {
    final /* synthetic */ ShareMetaDataFragment fragment;

    /**
     * Dismissing the dialog without a choice launches nothing.
     */
    public final void onNothingSelected() {
    }

    ShareMetaDataFragment$6(ShareMetaDataFragment shareMetaDataFragment) {
        this.fragment = shareMetaDataFragment;
    }

    /**
     * Maps the picked row's value to pickers: 1 gallery, 2 files, 3 pictures, 4 videos, 5 songs, 6 documents.
     * Any other value, or a missing activity does nothing.
     */
    public final void onItemSelected(int value) {
        // getActivity() returns null once the fragment is detached. The check runs before every
        // branch, so values 1 and 2 are skipped too, even though they don't use this local.
        FragmentActivity activity = this.fragment.getActivity();
        if (activity != null) {
            if (value == 1) {
                this.fragment.launchGalleryPicker();
            } else if (value == 2) {
                this.fragment.launchFilePicker();
            } else if (value == 3) {
                // Pictures and videos share one grid picker activity and differ only in the static
                // start method; songs and documents each have their own activity.
                PickerGridActivity.startForPictures(activity, null, true);
            } else if (value == 4) {
                PickerGridActivity.startForVideos(activity, null, true);
            } else if (value == 5) {
                PickerSongsActivity.start(activity, null, true);
            } else if (value == 6) {
                PickerDocumentsActivity.start(activity, null, true);
            }
        }
    }
}
