package com.bridato.syncdrive.android.ui.util;

import javax.inject.Inject;

/**
 * Handed to the data-class lists of the settings and sign-up screens, which ask it about the
 * backup assistant on the phone.
 */
public class BaInstalledHelper {

    @Inject
    public BaInstalledHelper() {
    }
}
