/*
 * The front end of the thumbnail cache. Callers submit load, value and clone requests, which run
 * as worker tasks on a fixed-size thread pool; results reach each request's listener rather than
 * being returned. Submitted tasks are tracked as RequestParams in pendingTasks, which is trimmed
 * of finished tasks after every submit and capped at maxPendingTasks by cancelling the oldest. The
 * constructor wires up a BasicBitmapCache with its file indexer, a download manager, a byte-buffer
 * pool and, when the device allows it, a low-priority swap thread fed through swapStack. release
 * shuts all of this down.
 */
package com.bridato.syncdrive.android.model.thumbnails;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistManager;
import com.bridato.syncdrive.android.model.gui.description.RemoteDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionFactory;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.util.FileContentMapper;
import com.bridato.syncdrive.android.model.util.ObjectPoolFactory;
import com.bridato.syncdrive.android.model.util.PictureHelper;
import com.minonia.storage.DataStorage;
import com.minonia.storage.configuration.DeviceProperties;
import com.minonia.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class ThumbnailCacheManagerImpl implements ThumbnailCacheManager
{
    
    final LocalDescriptionFactory localDescriptionFactory;

    private int swapCapacity;
    
    final ApiConfigManager apiConfigManager;

    final BitmapCache bitmapCache;

    final FileIndexer fileIndexer;
    
    final ObjectPoolFactory<byte[]> bufferPool;

    private final ThumbnailCacheManagerImpl$ThumbnailSwapThread swapThread;
    
    private final boolean swapEnabled;
    
    // requests currently being processed
    final Set<ThumbnailCacheManagerImpl$LoadRequest> pendingRequests = new HashSet<ThumbnailCacheManagerImpl$LoadRequest>();

    /**
     * Submitted tasks, oldest first. Entries stay after their tasks finish until
     * trimPendingRequests drops them.
     */
    private final ArrayList<ThumbnailCacheManagerImpl$RequestParams> pendingTasks = new ArrayList<ThumbnailCacheManagerImpl$RequestParams>();

    final PictureHelper pictureHelper;

    /**
     * Keys handed to the swap thread. Callers lock it for pushes and clears and signal the thread
     * with notifyAll on it.
     */
    final Stack<String> swapStack = new Stack<String>();

    final ThumbnailRetryHash retryHash;

    final int thumbWidth;

    final int thumbHeight;

    /**
     * Static and assigned by the constructor, so request classes can map keys without a manager
     * reference.
     */
    static FileContentMapper contentMapper;

    private final float cacheFactor;

    final Resources resources;

    final Log log;

    ThumbnailDownloadManager downloadManager;

    final OfflineModeManager offlineModeManager;

    /**
     * Set by release, so the cleanup that follows passes true to bitmapCache.clear.
     */
    private boolean clearing = false;

    private final ExecutorService executor;

    private final int maxPendingTasks;
    
    /**
     * Static and assigned by the constructor. ValueLoadRequest compares values against it, and
     * clone previews are written under it.
     */
    static String thumbnailDirectory; 

    /**
     * Set by release before the swap thread is notified.
     */
    boolean closed = false;
    
    /**
     * Core and maximum pool sizes are equal and the queue is unbounded, so submits are never
     * rejected for capacity. From Gingerbread on, idle core threads also exit after 60 seconds.
     */
    @Inject
    @SuppressLint("NewApi")
    public ThumbnailCacheManagerImpl(final Context context, final Log log, ApiConfigManager apiConfigManager,
        LocalDescriptionFactory localDescriptionFactory, DeviceProperties deviceProperties,
        ThumbnailCacheManager$Downloader downloader, PlaylistManager playlistManager, OfflineModeManager offlineModeManager, Resources resources,
        ThumbnailCachingConfig thumbCacheConfig, DataStorage dataStorage, RemoteDescriptionFactory remoteDescFactory, 
        PictureHelper pictureHelper, FileContentMapper contentMapper, ThumbnailRetryHash retryHash) {
        this.log = log;
        this.localDescriptionFactory = localDescriptionFactory;
        this.offlineModeManager = offlineModeManager;

        maxPendingTasks = ThumbnailCachingConfig.getMaxPendingTasks();
        executor = new ThreadPoolExecutor(ThumbnailCachingConfig.getThreadPoolSize(), 
                ThumbnailCachingConfig.getThreadPoolSize(), 60, TimeUnit.SECONDS, 
                new LinkedBlockingQueue<Runnable>(), new ThumbnailCacheManagerImpl$ImageThreadFactory(this, (byte) 0));

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD) {
			((ThreadPoolExecutor)executor).allowCoreThreadTimeOut(true);
        }
        
        this.resources = resources;
        this.apiConfigManager = apiConfigManager;

        int cacheSize = thumbCacheConfig.getCacheSize();
        bitmapCache = new BasicBitmapCache(this.resources, deviceProperties, cacheSize, log,
                new File(dataStorage.getThumbnailsPath()),
                new File(dataStorage.getIndexerCachePath()),
                dataStorage);
        // Value requests use the file indexer owned by the bitmap cache, which relies on
        // bitmapCache being the BasicBitmapCache created just above.
        fileIndexer = ((BasicBitmapCache)this.bitmapCache).getFileIndexer();
        this.retryHash = retryHash;
        downloadManager = new ThumbnailDownloadManager(bitmapCache, this.log,
                apiConfigManager, thumbCacheConfig, downloader, playlistManager, remoteDescFactory);
        
        this.log.debug("ThumbnailCacheManagerImpl", "cacheSize: %d", cacheSize);

        ThumbnailCacheManagerImpl.contentMapper = contentMapper;
        cacheFactor = deviceProperties.getMemoryCacheFactor();

        thumbnailDirectory = dataStorage.getDirectoryPath("ThumbnailCacheManagerImpl", this.apiConfigManager.getPreviewFolderName()); 
        this.pictureHelper = pictureHelper;
        
        // Index 0 is the width and index 1 the height. They bound the preview images written for
        // clone requests.
        int[] thumbWH = ThumbnailCachingConfig.getPreviewSize(context);
        thumbWidth = thumbWH[0];
        thumbHeight = thumbWH[1];

        bufferPool = new ObjectPoolFactory<byte[]>("BmpTemp");
        // setMaxSize(6) bounds the pool. acquireBuffer allocates a new buffer whenever the pool is
        // empty.
        bufferPool.setMaxSize(6);

        swapEnabled = deviceProperties.isThumbnailSwapEnabled();
        if (swapEnabled) {
            swapThread = new ThumbnailCacheManagerImpl$ThumbnailSwapThread(this, (byte) 0);
            swapThread.setPriority(Thread.MIN_PRIORITY + 1);
            swapThread.setName("TST");
            swapThread.start();
        } else {
            this.log.debug("ThumbnailCacheManagerImpl", "no thumbnail swap");
            swapThread = null;
        }
    }
    
    /**
     * Submits a CloneLoadRequest with no check for same-key tracked tasks, after stamping its
     * timestamp. If the executor is shut down, the request is dropped with a warning and its
     * listener is never called.
     */
    @Override
    public final void cloneImage(ThumbnailCacheManager$LoadRequest request) {
        ThumbnailCacheManagerImpl$LoadRequest loadRequest = (ThumbnailCacheManagerImpl$LoadRequest) request;
        
        if (loadRequest == null || loadRequest.key == null || TextUtils.isEmpty(loadRequest.key)) {
            throw new IllegalArgumentException("null or empty request");
        }
        
        if(!(request instanceof ThumbnailCacheManagerImpl$CloneLoadRequest)) {
            throw new IllegalArgumentException("only CloneLoadRequest is allowed");
        }
        
        loadRequest.timestamp = System.currentTimeMillis();
        if(!executor.isShutdown()) {
            pendingTasks.add(new ThumbnailCacheManagerImpl$RequestParams(this, loadRequest.cacheKey,
                    executor.submit(createLoadTask(loadRequest))));
        } else {
            log.warn("ThumbnailCacheManagerImpl", "service already shutdown");
        }
        
        trimPendingRequests();
    }
    
    /**
     * Same flow as cloneImage, restricted to ValueLoadRequest.
     */
    @Override
    public final void loadValue(ThumbnailCacheManager$LoadRequest request) {
        ThumbnailCacheManagerImpl$LoadRequest loadRequest = (ThumbnailCacheManagerImpl$LoadRequest) request;
        
        if (loadRequest == null || loadRequest.key == null || TextUtils.isEmpty(loadRequest.key)) {
            throw new IllegalArgumentException("null or empty request");
        }
        
        if(!(request instanceof ThumbnailCacheManagerImpl$ValueLoadRequest)) {
            throw new IllegalArgumentException("only ValueLoadRequest is allowed");
        }
        
        loadRequest.timestamp = System.currentTimeMillis();
        if(!executor.isShutdown()) {
            pendingTasks.add(new ThumbnailCacheManagerImpl$RequestParams(this, loadRequest.cacheKey,
                    executor.submit(createLoadTask(loadRequest))));
        } else {
            log.warn("ThumbnailCacheManagerImpl", "service already shutdown");
        }
        
        trimPendingRequests();
    }
    
    /**
     * Returns a drawable only when cacheLookup is on and a live bitmap is cached; then no task is
     * queued. The drawable is prepared by the listener when one exists. In every other case the
     * method returns null and the result arrives later through the listener.
     */
    @Override
    public final Drawable loadImage(ThumbnailCacheManager$LoadRequest request) {
        ThumbnailCacheManagerImpl$LoadRequest loadRequest = (ThumbnailCacheManagerImpl$LoadRequest) request;
        
        if (loadRequest == null || loadRequest.key == null || TextUtils.isEmpty(loadRequest.key)) {
            throw new IllegalArgumentException("null or empty request");
        }
        
        if (loadRequest.cacheLookup) {
            // lookup cache
            final String cacheKey = loadRequest.cacheKey;
            if (bitmapCache.contains(cacheKey)) {
                final Drawable drawable = bitmapCache.get(cacheKey);
                final Bitmap bitmap = (drawable == null ? null : ((BitmapDrawable)drawable).getBitmap());
                if (bitmap == null || bitmap.isRecycled()) {
                    log.warn("ThumbnailCacheManagerImpl", "loadImage, bitmap: %s is recycled", bitmap);
                } else {
                    // use drawable
                    ThumbnailCacheManager$OnLoadResponseListener listener = loadRequest.getListener();
                    Drawable result = 
                        (listener == null ? drawable : listener.prepareDrawable(drawable, request));

                    // A cloud request answered here is returned to the pool, since no worker will
                    // ever see it.
                    if(loadRequest instanceof ThumbnailCacheManagerImpl$CloudLoadRequest) {
                        ThumbnailCacheManagerImpl$CloudLoadRequest.recycle((ThumbnailCacheManagerImpl$CloudLoadRequest) loadRequest);
                    }
                    return result;
                }
            }
        }
        
        // Pending means any tracked task with the same cacheKey, finished or not, because
        // pendingTasks is trimmed only after submits.
        boolean isPending = hasPendingRequest(request);

        if (loadRequest.skipIfPending && isPending) {
            return null;
        }

        // Without swap support, the newest tracked task for the key is dropped and cancelled
        // without interrupt, so a task already running still finishes.
        if (!swapEnabled) { 
            cancelPendingRequest(request);
        }

        loadRequest.timestamp = System.currentTimeMillis();
        if(!executor.isShutdown()) {
            pendingTasks.add(new ThumbnailCacheManagerImpl$RequestParams(this, loadRequest.cacheKey,
                    executor.submit(createLoadTask(loadRequest))));
        } else {
            log.warn("ThumbnailCacheManagerImpl", "service already shutdown");
        }
        
        trimPendingRequests();
        return null;
    }

    /**
     * Runs in order: mark closed and wake the swap thread, clear pending requests and caches,
     * cancel tracked tasks with interrupt, then stop the executor, the download manager and
     * contentMapper. An interrupted worker waiting on a same-key request abandons it. Later
     * submits only log a warning.
     */
    @Override
    public final void release(boolean everything) {
        closed = true;
        
        if (swapThread != null) {
            synchronized (swapStack) {
                // wake up thread
                swapStack.notifyAll();
            }
        }

        clearing = true;
        cleanup(everything);

        for(int i = 0; i < pendingTasks.size(); i++) {
            ThumbnailCacheManagerImpl$RequestParams params = pendingTasks.get(i);
            if(params != null && params.future != null) {
                params.future.cancel(true);
            }
        }
        pendingTasks.clear();
        if(executor != null) {
            executor.shutdown();
        }
        
        if (downloadManager != null) {
            downloadManager.shutdown();
            // setCapacity checks for null, so it keeps working after release.
            downloadManager = null;
        }
        // contentMapper is static, so this releases the mapper that every request class uses.
        if (contentMapper != null) {
            contentMapper.release();
        }
    }
    
    @Override
    public final void releaseBuffers() {
        if (bufferPool != null) {
            bufferPool.clear(log);
        }
        if(pictureHelper != null) {
            pictureHelper.clearCache();
        }
    }
    
    /**
     * Clearing the set while notifying lets every worker blocked on a same-key request proceed,
     * because its contains check now fails. The later remove calls of running workers then find
     * nothing.
     */
    @Override
    public final void cleanup(boolean reason) {
        synchronized (pendingRequests) {
            // sync and clear pending, clean-up any waiting threads
            pendingRequests.notifyAll();
            pendingRequests.clear();
        }
        
        bitmapCache.clear(reason, clearing);
    }

    private boolean hasPendingRequest(ThumbnailCacheManager$LoadRequest request) {
        for(int i = 0; i < pendingTasks.size(); i++) {
            ThumbnailCacheManagerImpl$RequestParams params = pendingTasks.get(i);
            if(params != null && TextUtils.equals(params.cacheKey, request.getCacheKey())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Scans from newest to oldest and removes only the first task whose key matches.
     */
    private void cancelPendingRequest(ThumbnailCacheManager$LoadRequest request) {
        String key = request.getCacheKey();
        ThumbnailCacheManagerImpl$RequestParams params = null;
        for(int i = pendingTasks.size() - 1; i >= 0; i--) {
            if(TextUtils.equals(pendingTasks.get(i).cacheKey, key)) {
                params = pendingTasks.remove(i);
                if(params != null) {
                    params.future.cancel(false);
                    log.debug("ThumbnailCacheManagerImpl", "purge task (%s)", key);
                    return;
                }
            }
        }
    }
    
    // remove finished or canceled tasks and cancel task
    // if too many tasks pending
    private boolean trimPendingRequests() {
        ThumbnailCacheManagerImpl$RequestParams params = null;
        Future<ThumbnailCacheManagerImpl$LoadRequest> handle = null;
        boolean canceled = false;
        // Finished and cancelled tasks are dropped first, so only live tasks count toward the cap.
        for(int i = 0; i < pendingTasks.size(); i++) {
            params = pendingTasks.get(i);
            if(params != null) {
                handle = params.future;
                if(handle != null && (handle.isDone() || handle.isCancelled())) {
                    pendingTasks.remove(i);
                    // Steps back so the element that shifted into index i is also checked.
                    i--;
                }
            }
        }
        // At most one task is evicted per call, the oldest tracked one. With maxPendingTasks 20
        // and 22 live entries, one is cancelled and 21 remain.
        if(pendingTasks.size() > maxPendingTasks) {
            params = pendingTasks.remove(0);
            if(params != null) {
                handle = params.future;
                if(handle != null) {
                    // cancel(true) can interrupt a running task. A worker still waiting on a
                    // same-key request then gives up without loading.
                    boolean cancel = handle.cancel(true);
                    if(cancel) {
                        canceled = cancel;
                        log.debug("ThumbnailCacheManagerImpl", "task (%s) canceled: %b", params.cacheKey, cancel);
                    } else {
                        log.warn("ThumbnailCacheManagerImpl", "task: %s can't canceled", handle);
                    }
                }
            }
        }
        return canceled;
    }
    
    /**
     * New buffers are 16384 bytes. Callers hand them back with bufferPool.recycle in a finally
     * block, as the worker does.
     */
    final byte[] acquireBuffer() {
        byte[] buffer = null;
        synchronized(bufferPool) {
            buffer = bufferPool.obtain(log);
            if (buffer == null) {
                log.debug("ThumbnailCacheManagerImpl", "getInTempStorage, allocate new buffer");
                buffer = new byte[16384];
            }
        }
        return buffer;
    }
    
    /**
     * Each request gets its own worker instance bound to this manager.
     */
    private Callable<ThumbnailCacheManagerImpl$LoadRequest> createLoadTask(ThumbnailCacheManagerImpl$LoadRequest request) {
        return new ThumbnailCacheManagerImpl$1(this, request);
    }

    /**
     * The cloud request pool and the bitmap cache are resized only for a positive size. resize
     * receives size scaled by cacheFactor; for example, 200 and 0.5 give 100.
     */
    @Override
    public final void setCapacity(int size) {
        swapCapacity = size;
        if (downloadManager != null) {
            downloadManager.setCapacity(size);
        }
        if (swapCapacity > 0) {
            ThumbnailCacheManagerImpl$CloudLoadRequest.pool.setMaxSize(swapCapacity);
            
            if(bitmapCache instanceof BasicBitmapCache) {
                BasicBitmapCache b = (BasicBitmapCache) bitmapCache; 
                b.resize((int)(size * cacheFactor), swapCapacity);
            }
        }
    }
    
    /**
     * Returns -1 without swap support, or otherwise the stack size before the new keys were
     * pushed.
     */
    @Override
    public final int swapOldestCachedThumbnails(List<String> cacheKeys) {

        if (swapThread == null) {
            return -1;
        }
        
        int thumbCount = swapStack.size();

        synchronized (swapStack) {
            for (String key : cacheKeys) {
                swapStack.push(key);
            }
                
            // keep at most swapCapacity keys waiting to be swapped
            int swapThumbLimit = 1 * swapCapacity;
            // Stack.remove(index) repeatedly drops the entry at the limit index, so the most
            // recently pushed keys go first. With capacity 50, 30 waiting keys and 40 new ones,
            // the 30 old keys and the first 20 new ones remain.
            if (swapStack.size() > swapThumbLimit) {
                while (swapThumbLimit < swapStack.size()) {
                    swapStack.remove(swapThumbLimit);
                }
            }
            swapStack.notifyAll();
            if(thumbCount > 0) {
                log.debug("ThumbnailCacheManagerImpl",
                        "swapOldestCachedThumbnailsWidth, remaining: %d, before: %d",
                        swapStack.size(), thumbCount);
            }
        }
        return thumbCount;
    }
    
    /**
     * Returns -1 without swap support, or otherwise the number of keys dropped. An empty stack is
     * left alone and no notification is sent.
     */
    @Override
    public final int removeOlds() {

        if (swapThread == null) {
            return -1;
        }
        
        final int thumbCount = swapStack.size();
        
        if(thumbCount > 0) {
            synchronized (swapStack) {
                swapStack.clear();
                // wake up thread
                swapStack.notifyAll();
            }
            log.debug("ThumbnailCacheManagerImpl", "removeOlds, remaining: %d, before: %d", swapStack.size(),
                    thumbCount);
        }
        return thumbCount;
    }
    
    @Override
    public final void putPlaceholder(int key, Bitmap bm) {
        bitmapCache.putPlaceholder(key, bm);
    }
    
    @Override
    public final Bitmap getPlaceholder(int key) {
        return bitmapCache.getPlaceholder(key);
    }
    
    @Override
    public final void clearMemoryCache() {
        bitmapCache.clearMemory();
    }
}
