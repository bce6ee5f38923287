package com.bridato.syncdrive.android.ui.gui.fragments;

import android.os.Bundle;

import javax.inject.Inject;

/**
 * Builds the arguments bundle of a file action.
 */
public class BundleHelper {

    @Inject
    public BundleHelper() {
    }

    /**
     * An arguments bundle; "show_progress" says whether the action shows its progress dialog.
     */
    public Bundle createBundle(boolean showProgress) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_progress", showProgress);
        return bundle;
    }
}
