package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.app.Activity;
import android.content.Context;

import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.FilePathHashtableHandler;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes upload actions: one for a screen's upload, and the application's own, which is kept and
 * handed out again unless a new one is asked for.
 */
@Singleton
public class UploadFileActionFactory {

    private final UploadQueue uploadQueue;
    private final FilePathHashtableHandler pendingFiles;
    private final UploadStatusUiUpdater statusUiUpdater;
    private UploadFileAction applicationAction;

    @Inject
    public UploadFileActionFactory(UploadQueue uploadQueue, FilePathHashtableHandler pendingFiles,
            UploadStatusUiUpdater statusUiUpdater) {
        this.uploadQueue = uploadQueue;
        this.pendingFiles = pendingFiles;
        this.statusUiUpdater = statusUiUpdater;
    }

    public UploadFileAction create(Activity activity) {
        return new UploadFileAction(uploadQueue, pendingFiles, statusUiUpdater, true);
    }

    public synchronized UploadFileAction createFileAction(Context context, boolean forceBuildNew,
            boolean updateStatus) {
        if (forceBuildNew || applicationAction == null) {
            applicationAction = new UploadFileAction(uploadQueue, pendingFiles, statusUiUpdater, updateStatus);
        }
        return applicationAction;
    }

    public UploadFileAction createUploadFileAction(Context context, boolean updateStatus) {
        return createFileAction(context, true, updateStatus);
    }
}
