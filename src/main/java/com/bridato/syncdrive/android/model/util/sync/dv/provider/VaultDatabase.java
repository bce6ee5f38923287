package com.bridato.syncdrive.android.model.util.sync.dv.provider;

import javax.inject.Inject;

/**
 * Vault database.
 */
public class VaultDatabase {
    @Inject
    public VaultDatabase() {
    }
}
