/*
 * Background task that asks the DownloadQueue to cancel every download, logs once that call
 * returns, and yields Boolean true; the logger goes to the base AsyncTask.
 */
package com.bridato.syncdrive.android.model.util;

import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.minonia.util.Log;

import javax.inject.Inject;

public class CancelAllDownloadTask extends AsyncTask {

    private final DownloadQueue downloadQueue;

    @Override
    protected Object doInBackground(Object[] params) {
        downloadQueue.cancelAllDownloads();
        mLog.debug("CancelAllDownloadTask", "after cancelAll");
        return true;
    }

    @Inject
    public CancelAllDownloadTask(final Log log, final DownloadQueue downloadQueue) {
        super(log);
        this.downloadQueue = downloadQueue;
    }

}
