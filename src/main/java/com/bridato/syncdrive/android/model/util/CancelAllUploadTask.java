/*
 * Background task that marks a cancel request on the shared SyncState, then cancels all uploads in
 * the UploadQueue, returning Boolean true.
 */
package com.bridato.syncdrive.android.model.util;

import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.sync.SyncState;
import com.minonia.util.Log;

import javax.inject.Inject;

public class CancelAllUploadTask extends AsyncTask {

    private final UploadQueue uploadQueue;
    private final SyncState syncState;

    @Override
    protected Object doInBackground(Object[] params) {
        // Set first, so code reading SyncState while uploads are being cancelled already sees the
        // request.
        syncState.setCancelRequested(true);
        uploadQueue.cancelAllUploads();
        return true;
    }

    @Inject
    public CancelAllUploadTask(final Log log,  final UploadQueue uploadQueue, final SyncState syncState) {
        super(log);
        this.uploadQueue = uploadQueue;
        this.syncState = syncState;
    }

}
