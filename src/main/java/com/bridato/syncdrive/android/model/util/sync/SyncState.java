package com.bridato.syncdrive.android.model.util.sync;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The running backup's in-memory state: whether the start-up check runs, whether the backup was
 * stopped and whether a cancel was asked for.
 */
@Singleton
public class SyncState {

    private volatile boolean checkInProgress;
    private volatile boolean stopped;
    private volatile boolean cancelRequested;

    @Inject
    public SyncState() {
    }

    public boolean isCheckInProgress() {
        return checkInProgress;
    }

    public void setCheckInProgress(boolean checkInProgress) {
        this.checkInProgress = checkInProgress;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
        if (!stopped) {
            cancelRequested = false;
        }
    }

    public boolean isCancelRequested() {
        return cancelRequested;
    }

    public void setCancelRequested(boolean cancelRequested) {
        this.cancelRequested = cancelRequested;
    }

    /** True while the start-up check of a backup runs and it was neither stopped nor cancelled. */
    public boolean isSyncInProgress() {
        return checkInProgress && !stopped && !cancelRequested;
    }
}
