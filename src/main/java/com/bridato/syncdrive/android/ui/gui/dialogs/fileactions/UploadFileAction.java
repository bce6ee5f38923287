package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionContainer;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.MovieDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.PictureDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.SongDescriptionItem;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.FilePathHashtableHandler;

/**
 * Uploads files: the files of the "description_container" argument join the media waiting for
 * upload, and the upload queue starts as a manual upload (without files, it uploads what waits).
 * When the queue has run out, the listener hears how many went up; the result, a Bundle, holds
 * "updated_item_count". With updateStatus the upload status is shown meanwhile.
 */
public class UploadFileAction extends FileAction {

    private final UploadQueue uploadQueue;
    private final FilePathHashtableHandler pendingFiles;
    private final UploadStatusUiUpdater statusUiUpdater;
    private final boolean updateStatus;

    UploadFileAction(UploadQueue uploadQueue, FilePathHashtableHandler pendingFiles,
            UploadStatusUiUpdater statusUiUpdater, boolean updateStatus) {
        this.uploadQueue = uploadQueue;
        this.pendingFiles = pendingFiles;
        this.statusUiUpdater = statusUiUpdater;
        this.updateStatus = updateStatus;
    }

    @Override
    protected boolean perform(Bundle args) {
        Object container = args == null ? null : args.getSerializable("description_container");
        if (container instanceof DescriptionContainer) {
            for (Object item : ((DescriptionContainer<?>) container).getResultList()) {
                if (item instanceof DescriptionItem) {
                    pendingFiles.addPending((DescriptionItem) item, typeOf((DescriptionItem) item));
                }
            }
        }
        if (updateStatus) {
            statusUiUpdater.setVisible(true);
        }
        final Handler mainThread = new Handler(Looper.getMainLooper());
        uploadQueue.addOnQueueFinishedListener(new UploadQueue.OnQueueFinishedListener() {
            @Override
            public void onQueueFinished(final int uploaded, final int failed, boolean stopped) {
                uploadQueue.removeOnQueueFinishedListener(this);
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        final Bundle counts = new Bundle();
                        counts.putInt("updated_item_count", uploaded);
                        if (updateStatus) {
                            statusUiUpdater.setVisible(false);
                        }
                        if (failed == 0) {
                            succeeded(counts);
                        } else {
                            failed();
                        }
                    }
                });
            }
        });
        uploadQueue.setStopped(false);
        uploadQueue.start(UploadQueue.MODE_MANUAL, 0);
        return true;
    }

    /** The waiting-media type of the file: 1 pictures, 2 videos, 3 songs, 0 anything else. */
    private static int typeOf(DescriptionItem item) {
        if (item instanceof PictureDescriptionItem) {
            return 1;
        } else if (item instanceof MovieDescriptionItem) {
            return 2;
        } else if (item instanceof SongDescriptionItem) {
            return 3;
        }
        return 0;
    }
}
