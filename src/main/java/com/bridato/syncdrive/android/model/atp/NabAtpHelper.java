package com.bridato.syncdrive.android.model.atp;

import javax.inject.Inject;

/**
 * Carrier login of the contacts app.
 */
public class NabAtpHelper {
    @Inject
    public NabAtpHelper() {
    }
}
