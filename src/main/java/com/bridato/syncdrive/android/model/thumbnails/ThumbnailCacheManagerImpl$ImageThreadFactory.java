package com.bridato.syncdrive.android.model.thumbnails;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the background worker threads of the thumbnail cache.
 */
class ThumbnailCacheManagerImpl$ImageThreadFactory implements ThreadFactory {

    private final ThumbnailCacheManagerImpl impl;
    private final AtomicInteger count = new AtomicInteger();

    ThumbnailCacheManagerImpl$ImageThreadFactory(ThumbnailCacheManagerImpl impl, byte unused) {
        this.impl = impl;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                runnable.run();
            }
        }, "TCM-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
