package com.bridato.syncdrive.android.model.transport;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.conn.DvClient;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.minonia.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Downloads (restores) items of the cloud store one by one on its own thread: a GET of the store's
 * {@code content/<content token>} (see DvClient) into the pictures folder (to the gallery) or the
 * downloads folder. Pausable for several reasons (bit flags) and
 * cancellable; DownloadDescriptionItemHolder follows the running restore.
 */
@Singleton
public class DownloadQueue {

    static final String TAG = "DownloadQueue";
    static final int BUFFER_SIZE = 16384;

    private static final class Job {
        final DescriptionItem item;
        final boolean toGallery;
        final boolean silent;

        Job(DescriptionItem item, boolean toGallery, boolean silent) {
            this.item = item;
            this.toGallery = toGallery;
            this.silent = silent;
        }
    }

    private final Context context;
    private final Log log;
    private final DvClient client;
    private final DownloadDescriptionItemHolder itemHolder;
    private final LinkedList<Job> jobs = new LinkedList<Job>();
    private final List<ListQueryDto> queries = new ArrayList<ListQueryDto>();
    private final Object lock = new Object();
    private Thread worker;
    private int pauseReasons;
    private volatile boolean cancelled;
    private volatile boolean downloading;

    @Inject
    public DownloadQueue(Context context, Log log, DvClient client, DownloadDescriptionItemHolder itemHolder) {
        this.context = context;
        this.log = log;
        this.client = client;
        this.itemHolder = itemHolder;
    }

    public void addItems(List<DescriptionItem> items, boolean toGallery, boolean silent) {
        synchronized (lock) {
            for (DescriptionItem item : items) {
                jobs.add(new Job(item, toGallery, silent));
            }
            itemHolder.addItems(items);
            startWorker();
        }
    }

    /**
     * Keeps a query whose items are to be downloaded; its items are listed by the data layer, which
     * hands them in through {@link #addItems}.
     */
    public void addQuery(ListQueryDto query, boolean toGallery, boolean silent) {
        synchronized (lock) {
            queries.add(query);
        }
        log.d(TAG, "addQuery: %s waits for its items", query.getRepoName());
    }

    /** The queries added with addQuery and not yet listed; taking them empties the list. */
    public List<ListQueryDto> takeQueries() {
        synchronized (lock) {
            List<ListQueryDto> taken = new ArrayList<ListQueryDto>(queries);
            queries.clear();
            return taken;
        }
    }

    private void startWorker() {
        if (worker != null && worker.isAlive()) {
            lock.notifyAll();
            return;
        }
        cancelled = false;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                runQueue();
            }
        }, TAG);
        worker.start();
    }

    void runQueue() {
        downloading = true;
        try {
            while (true) {
                Job job;
                synchronized (lock) {
                    while (pauseReasons != 0 && !cancelled) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            return;
                        }
                    }
                    if (cancelled || jobs.isEmpty()) {
                        // cleared while the lock is held, so that items added from now on start a new worker
                        worker = null;
                        return;
                    }
                    job = jobs.removeFirst();
                }
                try {
                    download(job);
                } catch (ModelException e) {
                    log.w(TAG, "download of %s failed: %s", job.item.getRepoPath(), e.getCode());
                }
                itemHolder.removeItem(job.item);
            }
        } finally {
            downloading = false;
            synchronized (lock) {
                if (worker == Thread.currentThread()) {
                    worker = null;
                }
            }
        }
    }

    private void download(Job job) throws ModelException {
        DescriptionItem item = job.item;
        if (TextUtils.isEmpty(item.getContentToken())) {
            throw new ModelException("err_illegalargument", "No content token");
        }
        File folder = context.getExternalFilesDir(job.toGallery ? Environment.DIRECTORY_PICTURES
                : Environment.DIRECTORY_DOWNLOADS);
        if (folder == null) {
            folder = context.getFilesDir();
        }
        File target = new File(folder, item.getFileName() == null ? "download" : item.getFileName());
        InputStream in = client.openStream("content/" + item.getContentToken(), null);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (cancelled) {
                        throw new ModelException("err_cancelled", "Download cancelled");
                    }
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
            item.setLocalFilePath(target.getAbsolutePath());
        } catch (IOException e) {
            throw new ModelException("err_io", e.getMessage(), e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }

    public void pause(int reason) {
        synchronized (lock) {
            pauseReasons |= reason;
        }
    }

    public void resume(int reason) {
        synchronized (lock) {
            pauseReasons &= ~reason;
            lock.notifyAll();
        }
    }

    /** Drops every download and stops the queue. */
    public void cancelAllDownloads() {
        synchronized (lock) {
            cancelled = true;
            jobs.clear();
            queries.clear();
            lock.notifyAll();
        }
        itemHolder.clear();
    }

    public boolean isActive() {
        synchronized (lock) {
            return worker != null && worker.isAlive();
        }
    }

    public boolean isDownloading() {
        synchronized (lock) {
            return downloading && pauseReasons == 0;
        }
    }

    public boolean isDownloadInProgress() {
        return isActive();
    }
}
