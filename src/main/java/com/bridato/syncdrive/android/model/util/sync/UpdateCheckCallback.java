package com.bridato.syncdrive.android.model.util.sync;

/**
 * Told the result of an update check.
 */
public interface UpdateCheckCallback {
}
