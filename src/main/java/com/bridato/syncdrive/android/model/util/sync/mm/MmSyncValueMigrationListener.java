package com.bridato.syncdrive.android.model.util.sync.mm;

/**
 * Message sync migration.
 */
public interface MmSyncValueMigrationListener {
}
