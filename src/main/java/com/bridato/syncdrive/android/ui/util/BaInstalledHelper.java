package com.bridato.syncdrive.android.ui.util;

import android.content.Context;

import javax.inject.Inject;

/**
 * Handed to the data-class lists of the settings and sign-up screens, which ask it about the
 * backup assistant on the phone.
 */
public class BaInstalledHelper {

    private final Context context;

    @Inject
    public BaInstalledHelper(Context context) {
        this.context = context;
    }
}
