package com.bridato.syncdrive.android.model.transport;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScanner;
import com.bridato.syncdrive.android.model.util.FilePathHashtableHandler;
import com.bridato.syncdrive.android.model.util.HashtableWrapper;
import com.minonia.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Uploads the media that wait for backup (FilePathHashtableHandler) one by one on its own thread
 * (DirectUploadHelper), records each as backed up and tells the media scanner. It can be paused for
 * several reasons at once (bit flags, e.g. 4 while logged out) and stopped or cancelled.
 */
@Singleton
public class UploadQueue {

    /** Told of each upload; dec is true when the item left the pending media. */
    public interface OnMediaUploadListener {
        void onMediaUploaded(DescriptionItem item, boolean dec);
    }

    /** Told when the queue has run out of work or was stopped. */
    public interface OnQueueFinishedListener {
        void onQueueFinished(int uploaded, int failed, boolean stopped);
    }

    static final String TAG = "UploadQueue";
    /** Upload mode of a manual start. */
    public static final int MODE_MANUAL = 2;

    private final Log log;
    private final FilePathHashtableHandler pendingFiles;
    private final HashtableWrapper backedUpFiles;
    private final DirectUploadHelper uploadHelper;
    private final Provider<LocalMediaScanner> scannerProvider;
    private final List<OnQueueFinishedListener> finishedListeners = new CopyOnWriteArrayList<OnQueueFinishedListener>();
    private final AtomicBoolean cancelCurrent = new AtomicBoolean();
    private final Object lock = new Object();

    private Thread worker;
    private int pauseReasons;
    private volatile boolean stopped;
    private volatile boolean uploading;
    private volatile DescriptionItem inProgress;
    private volatile DescriptionItem abortedFileInProgress;
    private int mode;

    @Inject
    public UploadQueue(Log log, FilePathHashtableHandler pendingFiles, HashtableWrapper backedUpFiles,
            DirectUploadHelper uploadHelper, Provider<LocalMediaScanner> scannerProvider) {
        this.log = log;
        this.pendingFiles = pendingFiles;
        this.backedUpFiles = backedUpFiles;
        this.uploadHelper = uploadHelper;
        this.scannerProvider = scannerProvider;
    }

    public void addOnQueueFinishedListener(OnQueueFinishedListener listener) {
        finishedListeners.add(listener);
    }

    public void removeOnQueueFinishedListener(OnQueueFinishedListener listener) {
        finishedListeners.remove(listener);
    }

    /**
     * Starts uploading the pending media, unless it runs already.
     *
     * @param mode {@link #MODE_MANUAL} for a start by the user, -1 for an automatic one
     * @param skip how many of the pending items to leave for later
     */
    public void start(int mode, final int skip) {
        synchronized (lock) {
            if (worker != null && worker.isAlive()) {
                return;
            }
            this.mode = mode;
            stopped = false;
            cancelCurrent.set(false);
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    runQueue(skip);
                }
            }, TAG);
            worker.start();
        }
    }

    void runQueue(int skip) {
        int uploaded = 0;
        int failed = 0;
        uploading = true;
        try {
            List<DescriptionItem> items = pendingFiles.getPending();
            for (int i = Math.max(0, skip); i < items.size() && !stopped; i++) {
                if (!waitWhilePaused()) {
                    break;
                }
                DescriptionItem item = items.get(i);
                inProgress = item;
                try {
                    uploadHelper.upload(item, cancelCurrent);
                    backedUpFiles.putBackedUp(item);
                    boolean removed = pendingFiles.removePending(item);
                    uploaded++;
                    scannerProvider.get().onMediaUploaded(item, removed);
                } catch (ModelException e) {
                    if (stopped) {
                        abortedFileInProgress = item;
                        break;
                    }
                    if (cancelCurrent.get()) {
                        synchronized (lock) {
                            if (pauseReasons != 0) {
                                abortedFileInProgress = item;
                            } else {
                                cancelCurrent.set(false);
                            }
                        }
                        i--;
                        continue;
                    }
                    failed++;
                    log.w(TAG, "upload of %s failed: %s", item.getLocalFilePath(), e.getCode());
                } finally {
                    inProgress = null;
                }
            }
        } finally {
            uploading = false;
            synchronized (lock) {
                worker = null;
            }
            for (OnQueueFinishedListener listener : finishedListeners) {
                listener.onQueueFinished(uploaded, failed, stopped);
            }
        }
    }

    /** Waits while paused; false when the queue was stopped meanwhile. */
    private boolean waitWhilePaused() {
        synchronized (lock) {
            while (pauseReasons != 0 && !stopped) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            return !stopped;
        }
    }

    /** Pauses for the reason (a bit flag); the file in progress is aborted and done again later. */
    public void pause(int reason) {
        synchronized (lock) {
            pauseReasons |= reason;
        }
        if (inProgress != null) {
            cancelCurrent.set(true);
        }
    }

    /** Ends the pause for the reason; the queue goes on when no reason is left. */
    public void resume(int reason) {
        synchronized (lock) {
            pauseReasons &= ~reason;
            if (pauseReasons == 0) {
                cancelCurrent.set(false);
                abortedFileInProgress = null;
            }
            lock.notifyAll();
        }
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
        if (stopped) {
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    /**
     * Stops the queue; with doFinishSync the file in progress is finished first, otherwise it is
     * aborted.
     */
    public void stop(boolean doFinishSync) {
        if (!doFinishSync) {
            cancelCurrent.set(true);
        }
        setStopped(true);
    }

    /** Stops the queue and drops every pending upload. */
    public void cancelAllUploads() {
        stop(false);
        pendingFiles.clearPending();
    }

    /** The worker runs (possibly paused). */
    public boolean isActive() {
        synchronized (lock) {
            return worker != null && worker.isAlive();
        }
    }

    /** Files are being uploaded: active and not paused. */
    public boolean isUploading() {
        synchronized (lock) {
            return uploading && pauseReasons == 0;
        }
    }

    public boolean isUploadInProgress() {
        return isUploading();
    }

    /** A file is being transferred right now. */
    public boolean isTransferRunning() {
        return inProgress != null;
    }

    public boolean isManualUpload() {
        return mode == MODE_MANUAL;
    }

    /** The file whose upload a pause or stop cut off, until the queue goes on; null when none. */
    public DescriptionItem getAbortedFileInProgress() {
        return abortedFileInProgress;
    }
}
