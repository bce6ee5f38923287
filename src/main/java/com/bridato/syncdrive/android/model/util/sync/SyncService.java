package com.bridato.syncdrive.android.model.util.sync;

import android.content.Intent;
import android.os.IBinder;

import com.bridato.syncdrive.android.model.application.InjectedService;
import com.bridato.syncdrive.android.model.application.SyncListener;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils.BACKUP_INFO;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils.BACKUP_STATE;
import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * Runs the media part of a backup (started by SyncUtils with the backup flags): the upload queue
 * uploads the pending media; when it has finished the backup is marked finished (or cancelled, if
 * it was stopped) and the service ends.
 */
public class SyncService extends InjectedService implements UploadQueue.OnQueueFinishedListener {

    static final String TAG = "SyncService";

    @Inject
    Log mLog;
    @Inject
    UploadQueue mUploadQueue;
    @Inject
    SyncUtils mSyncUtils;
    @Inject
    SyncListener mSyncListener;
    @Inject
    SyncPreferences mSyncPreferences;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int backupFlags = intent == null ? 0 : intent.getIntExtra("flags", 0);
        boolean manual = (backupFlags & 1) > 0;
        mLog.d(TAG, "backup with flags %d", backupFlags);
        mSyncUtils.markBackupStarted();
        // The ongoing notification shows while the media are uploaded.
        mSyncListener.onBackupStateChanged(BACKUP_STATE.STARTED, BACKUP_INFO.NONE, true);
        mUploadQueue.addOnQueueFinishedListener(this);
        mUploadQueue.start(manual ? UploadQueue.MODE_MANUAL : -1, 0);
        return START_NOT_STICKY;
    }

    @Override
    public void onQueueFinished(int uploaded, int failed, boolean stopped) {
        mLog.d(TAG, "backup done: %d uploaded, %d failed, stopped %b", uploaded, failed, stopped);
        mUploadQueue.removeOnQueueFinishedListener(this);
        if (stopped) {
            // A stopped backup no longer counts as in progress, and the notification says so.
            mSyncPreferences.markBackupAborted();
            mSyncListener.onBackupStateChanged(BACKUP_STATE.CANCELLED, BACKUP_INFO.NONE, false);
        } else {
            mSyncUtils.markBackupFinished();
            mSyncListener.onBackupStateChanged(BACKUP_STATE.FINISHED, BACKUP_INFO.NONE, false);
        }
        stopSelf();
    }

    @Override
    public void onDestroy() {
        mUploadQueue.removeOnQueueFinishedListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
