package com.bridato.syncdrive.android.model.util.sync;

import javax.inject.Inject;

/**
 * Backup settings.
 */
public class SyncConfigurationPrefHelper {
    @Inject
    public SyncConfigurationPrefHelper() {
    }
}
