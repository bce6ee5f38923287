package com.bridato.syncdrive.android.model.util.sync.dv;

/** Told when a vault sync ends: how many items it synced and whether the screen should refresh. */
public interface VaultSyncManager$OnVaultSyncListener {

    void onSyncSucceed(long syncedCount, boolean toRefreshUi);

    void onSyncFailed();
}
