package com.bridato.syncdrive.android.model.util.sync;

import javax.inject.Inject;

/**
 * Checks the sync service.
 */
public class SyncServiceChecker {
    @Inject
    public SyncServiceChecker() {
    }
}
