package com.bridato.syncdrive.android.model.util.sync;

import javax.inject.Inject;

/**
 * Backup preferences.
 */
public class SyncPreferences {
    @Inject
    public SyncPreferences() {
    }
}
