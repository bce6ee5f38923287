package com.bridato.syncdrive.android.model.application;

import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils.BACKUP_INFO;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils.BACKUP_STATE;

/**
 * Follows the backup: its state in the notification, the upload status and the upload actions.
 */
public interface SyncListener {

    void onBackupStateChanged(BACKUP_STATE state, BACKUP_INFO info, boolean onGoing);

    void showUploadStatusMessage(boolean isUploadPaused);

    void hideUploadStatus();

    FileAction createUploadFileAction(boolean forceBuildNew, boolean updateStatus);

    FileAction createUploadFileActionAndStart(boolean isManualUpload);

    /** True while a backup may not start (e.g. the account is blocked or a restore runs). */
    boolean isBackupBlocked();

    void onContactsSyncStarting();

    void onContactsSyncStarted();

    void onContactsSyncCancelled();

    void onContactsBackupFinished();
}
