package com.bridato.syncdrive.android.model.util.sync;

/**
 * Told the result of UpdateCheckUtilsTask: whether a (mandatory) update is needed, or that the check
 * failed.
 */
public interface UpdateCheckCallback {

    void onUpdateCheckFinished(boolean isCheckNeeded);

    void onUpgradeVersionFailed();
}
