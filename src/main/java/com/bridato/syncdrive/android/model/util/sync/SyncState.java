package com.bridato.syncdrive.android.model.util.sync;

import javax.inject.Inject;

/**
 * Backup state.
 */
public class SyncState {
    @Inject
    public SyncState() {
    }
}
