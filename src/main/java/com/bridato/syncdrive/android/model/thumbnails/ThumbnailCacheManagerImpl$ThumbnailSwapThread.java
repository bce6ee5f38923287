package com.bridato.syncdrive.android.model.thumbnails;

/**
 * Takes the keys that swapOldestCachedThumbnails stacked and drops those thumbnails from memory
 * (they stay on disk), until the manager is released.
 */
class ThumbnailCacheManagerImpl$ThumbnailSwapThread extends Thread {

    private final ThumbnailCacheManagerImpl impl;

    ThumbnailCacheManagerImpl$ThumbnailSwapThread(ThumbnailCacheManagerImpl impl, byte unused) {
        this.impl = impl;
        setDaemon(true);
    }

    @Override
    public void run() {
        while (!impl.closed) {
            String key = null;
            synchronized (impl.swapStack) {
                if (impl.swapStack.isEmpty()) {
                    try {
                        impl.swapStack.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                } else {
                    key = impl.swapStack.pop();
                }
            }
            if (key != null && !impl.closed) {
                impl.bitmapCache.evictFromMemory(key);
            }
        }
    }
}
