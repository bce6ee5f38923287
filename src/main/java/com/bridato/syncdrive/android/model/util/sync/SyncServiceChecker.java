package com.bridato.syncdrive.android.model.util.sync;

import com.bridato.syncdrive.android.model.gui.description.local.LatestMediaLoader.MediaType;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScanner;
import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * Decides whether a backup has work for SyncService: a data class that is switched on has media
 * that the scan found not yet backed up.
 */
public class SyncServiceChecker {

    static final String TAG = "SyncServiceChecker";

    private final Log log;
    private final LocalMediaScanner localMediaScanner;
    private final SyncConfigurationPrefHelper syncConfigurationPrefHelper;

    @Inject
    public SyncServiceChecker(Log log, LocalMediaScanner localMediaScanner,
            SyncConfigurationPrefHelper syncConfigurationPrefHelper) {
        this.log = log;
        this.localMediaScanner = localMediaScanner;
        this.syncConfigurationPrefHelper = syncConfigurationPrefHelper;
    }

    public boolean isSyncNeeded() {
        boolean needed = hasPending("photos.sync", MediaType.PICTURE) || hasPending("videos.sync", MediaType.VIDEO)
                || hasPending("music.sync", MediaType.AUDIO);
        log.d(TAG, "isSyncNeeded: %b", needed);
        return needed;
    }

    private boolean hasPending(String dataClass, MediaType mediaType) {
        return syncConfigurationPrefHelper.isSyncEnabled(dataClass) && localMediaScanner.getPendingCounts(mediaType)[0] > 0;
    }
}
