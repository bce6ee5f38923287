package com.bridato.syncdrive.android.model.util.sync;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;

/**
 * Makes the SyncUtilsTask of a backup start.
 */
public interface SyncUtilsTaskFactory {

    SyncUtilsTask createTask(AbstractGuiCallback<Boolean> callback, boolean aRefreshConfig);
}
