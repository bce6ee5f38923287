package com.bridato.syncdrive.android.model.util.sync.dv;

import javax.inject.Inject;

/**
 * Vault sync.
 */
public class VaultSyncManager {
    @Inject
    public VaultSyncManager() {
    }
}
