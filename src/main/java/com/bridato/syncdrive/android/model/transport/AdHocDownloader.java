package com.bridato.syncdrive.android.model.transport;

import javax.inject.Inject;

/**
 * Transfers.
 */
public class AdHocDownloader {
    @Inject
    public AdHocDownloader() {
    }
}
