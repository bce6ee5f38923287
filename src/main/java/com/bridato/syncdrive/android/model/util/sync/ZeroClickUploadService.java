package com.bridato.syncdrive.android.model.util.sync;

import android.content.Intent;
import android.os.IBinder;

import com.bridato.syncdrive.android.model.application.InjectedService;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.local.LatestMediaLoader.MediaType;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScanner;
import com.bridato.syncdrive.android.model.gui.description.local.MediaModifiedState;
import com.bridato.syncdrive.android.model.gui.description.local.OnLocalMediaListener;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.minonia.util.Log;

import java.util.List;

import javax.inject.Inject;

/**
 * Instant ("zero click") upload of new pictures: runs while it is switched on, listens to the media
 * scanner and starts the upload queue when pictures are pending and the connection allows it (Wi-Fi,
 * or any connection when "Wi-Fi only" is off).
 */
public class ZeroClickUploadService extends InjectedService implements OnLocalMediaListener {

    static final String TAG = "ZeroClickUploadService";

    @Inject
    Log mLog;
    @Inject
    UploadQueue mUploadQueue;
    @Inject
    LocalMediaScanner mLocalMediaScanner;
    @Inject
    WifiStatusProvider mWifiStatusProvider;
    @Inject
    SyncConfigurationPrefHelper mSyncConfigurationPrefHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        mLocalMediaScanner.addListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        uploadPending();
        return START_STICKY;
    }

    void uploadPending() {
        boolean connectionAllowed = mWifiStatusProvider.isWifiConnected()
                || (mWifiStatusProvider.isConnected() && !mSyncConfigurationPrefHelper.isEnabled("is.wifi.on"));
        if (connectionAllowed && !mUploadQueue.isActive()) {
            mLog.d(TAG, "instant upload of the pending media");
            mUploadQueue.start(-1, 0);
        }
    }

    @Override
    public void onMediaCountChanged(MediaType mediaType, int pendingCount, int totalCount) {
        if (mediaType == MediaType.PICTURE && pendingCount > 0) {
            uploadPending();
        }
    }

    @Override
    public void onMediaModified(MediaType mediaType, DescriptionItem item, MediaModifiedState state) {
    }

    @Override
    public void onAlbumListUpdated(MediaType mediaType, List<DescriptionItem> albums) {
    }

    @Override
    public void onDestroy() {
        mLocalMediaScanner.removeListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
