/*
 * Downloads the global API configuration on a background thread and reports the outcome to the
 * caller's Handler as an empty message. Success needs a non-null download result followed by a
 * true return from ApiConfigManager.setSingleOpco. A null result, a false from setSingleOpco, or a
 * ModelException each send MESSAGE_DOWNLOAD_FAILURE instead. The task itself returns nothing, so
 * callers learn the outcome only from these messages.
 */
package com.bridato.syncdrive.android.ui.nab.util;

import android.os.AsyncTask;
import android.os.Handler;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.minonia.util.Log;

import javax.inject.Inject;

public class DownloadGlobalConfigTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = DownloadGlobalConfigTask.class.getSimpleName();

    /**
     * Message.what values sent to the Handler; each run that completes or catches a ModelException
     * sends exactly one of them.
     */
    public static final int MESSAGE_DOWNLOAD_SUCCESS = 0;
    public static final int MESSAGE_DOWNLOAD_FAILURE = 1;

    private final Handler mHandler;
    private final Log mLog;
    private final ApiConfigUpdater mApiConfigUpdater;
    private final ApiConfigManager mApiConfigManager;

    /**
     * The supplied Handler decides which thread processes the result messages, since they are
     * delivered on its looper.
     */
    @Inject
    public DownloadGlobalConfigTask(final Handler handler,
            final Log log,
            final ApiConfigUpdater apiConfigUpdater,
            final ApiConfigManager apiConfigManager) {
        mHandler = handler;
        mLog = log;
        mApiConfigUpdater = apiConfigUpdater;
        mApiConfigManager = apiConfigManager;
    }

    @Override
    protected Void doInBackground(final Void... voids) {
        try {

            mLog.d(TAG, "Downloading the Global config");

            // A null download result is reported as a failure.
            if (mApiConfigUpdater.downloadGlobalConfig2() != null) {
                mLog.d(TAG, "Got the Global config");

                // setSingleOpco is attempted only after a non-null download, and a false return
                // counts as a failure.
                if (!mApiConfigManager.setSingleOpco()) {
                    mLog.e(TAG, "Single OPCO couldn't be set !!");
                    mHandler.sendEmptyMessage(MESSAGE_DOWNLOAD_FAILURE);
                } else {
                    mHandler.sendEmptyMessage(MESSAGE_DOWNLOAD_SUCCESS);
                }
            } else {
                mLog.e(TAG, "Global config download returned no result");
                mHandler.sendEmptyMessage(MESSAGE_DOWNLOAD_FAILURE);
            }

        } catch (final ModelException e) {
            mLog.e(TAG, "Got Exception while retrieving Global config, message=%s, %s", e.getMessage(), e);
            mHandler.sendEmptyMessage(MESSAGE_DOWNLOAD_FAILURE);
        }

        return null;
    }
}
