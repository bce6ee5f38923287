/*
 * Fetches the count of unviewed shares from the server on a background thread, saves it through
 * ShareStateManager.saveShareInfo and broadcasts it, then stops itself. A start command launches a
 * worker only while the running flag is false; the worker sets the flag, and onDestroy clears it
 * after stopSelf ends the service. A failed fetch yields -1, which skips both the save and the
 * broadcast.
 */
package com.bridato.syncdrive.android.model.share;

import static com.bridato.syncdrive.android.model.share.ShareStateManager.BUNDLE_KEY_NEW_SHARES_COUNT;
import static com.bridato.syncdrive.android.model.share.ShareStateManager.CERT_BYTES;
import static com.bridato.syncdrive.android.model.share.ShareStateManager.SHARE_INFO_UPDATED;
import static com.bridato.syncdrive.android.model.share.ShareStateManager.SHARE_STATE_UPDATER_SERVICE_LOG_TAG;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.application.InjectedService;
import com.bridato.syncdrive.android.model.datalayer.api.cs.ShareManager;
import com.bridato.syncdrive.android.model.datalayer.store.preferences.PreferencesEndPoint;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.model.util.PackageSignatureHelper;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;

public class ShareStateManager$ShareStateUpdateService extends InjectedService {

    @Inject
    Log mLog;

    @Inject
    ShareManager mShareManager;

    @Inject
    PreferencesEndPoint mPreferencesEndPoint;

    @Inject
    PackageNameHelper mPackageNameHelper;

    @Inject
    Provider<PackageSignatureHelper> mPackageSignatureHelperProvider;

    @Inject
    ShareStateManager mShareStateManager;

    /**
     * Set by the worker thread and cleared in onDestroy; while it is true, further start commands
     * are ignored.
     */
    boolean running = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a start-only service that clients cannot bind to.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!running) {
            mLog.d(SHARE_STATE_UPDATER_SERVICE_LOG_TAG, "startUpdateThread");

            final Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    try {
                        mLog.d(SHARE_STATE_UPDATER_SERVICE_LOG_TAG, "startUpdateThread.run: begin");
                        running = true;

                        // The server call runs on the new thread, not on the thread that delivered
                        // onStartCommand.
                        final int newCount = getNewSharesCountFromServer();

                        // Zero is a valid count and is still saved and broadcast; only the -1
                        // failure value is skipped.
                        if (newCount >= 0) {
                            final Bundle shareResultBundle = new Bundle();
                            shareResultBundle.putInt(BUNDLE_KEY_NEW_SHARES_COUNT, newCount);
                            // This runs before the signature bytes are added to the same bundle,
                            // so the stored share info holds only the count.
                            mShareStateManager.saveShareInfo(shareResultBundle);

                            mLog.d(SHARE_STATE_UPDATER_SERVICE_LOG_TAG, "sendUpdateBroadcast");

                            PackageSignatureHelper packageSignatureHelper = mPackageSignatureHelperProvider.get();
                            final byte[] bytes = packageSignatureHelper.getSignatureBytes();
                            // The action is the package name, a dot, then the constant; for
                            // example, package a.b gives a.b.SHARE_INFO_UPDATED.
                            final Intent broadcastIntent = new Intent(String.format("%s.%s",
                                    mPackageNameHelper.getPackageName(), SHARE_INFO_UPDATED));
                            // The broadcast extras carry both the count and the signature bytes,
                            // under CERT_BYTES.
                            shareResultBundle.putByteArray(CERT_BYTES, bytes);

                            broadcastIntent.putExtras(shareResultBundle);
                            sendBroadcast(broadcastIntent);
                        } else {
                            mLog.d(SHARE_STATE_UPDATER_SERVICE_LOG_TAG, "startUpdateThread: Count<0, not sending broadcast");
                        }

                    } finally {
                        mLog.d(SHARE_STATE_UPDATER_SERVICE_LOG_TAG, "startUpdateThread.run: end");
                        // This runs whether the fetch succeeded, returned -1 or threw, so every
                        // run ends by stopping the service; onDestroy then clears running.
                        stopSelf();
                    }
                }

            };
            new Thread(runnable).start();
        } else {
            mLog.d(SHARE_STATE_UPDATER_SERVICE_LOG_TAG, "Already running, ignoring start command");
        }
        // If the process is killed, the system does not recreate the service until another start
        // command arrives.
        return Service.START_NOT_STICKY;
    }

    final int getNewSharesCountFromServer() {
        // Stays -1 when getShareCount2 throws ModelException, and the caller reads that as
        // failure.
        int count = -1;
        try {
            count = mShareManager.getShareCount2(ShareStateManager.NEW_SHARES_COUNT_STATUS);

        } catch (ModelException e) {
            e.printStackTrace();
        }
        mLog.d(SHARE_STATE_UPDATER_SERVICE_LOG_TAG, "getNewSharesCountFromServer: %d", count);
        return count;
    }

    @Override
    public void onDestroy() {
        // Clearing the flag lets the next start command launch a new worker.
        running = false;
        super.onDestroy();
    }

}
