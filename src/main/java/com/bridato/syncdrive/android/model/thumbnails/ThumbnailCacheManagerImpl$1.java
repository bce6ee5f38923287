/*
 * Runs one queued thumbnail, value or clone request on an executor thread and reports the outcome
 * to the request's listener instead of returning a bitmap. Work is serialized per request key
 * through the owner's pendingRequests set. A thread waits on that set while an equal request is in
 * it, then adds its own request, and at the end removes it and notifies every waiter. Between
 * those steps it branches on the request mode. Gallery loads read the bitmap cache, decode a local
 * thumbnail or hand the request to the download manager. Value requests save, read or remove
 * entries in the file indexer, and clone requests copy a cached bitmap under a second key and may
 * write a scaled JPEG preview file.
 */
package com.bridato.syncdrive.android.model.thumbnails;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.Path;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Each instance handles exactly one request against the shared state of one manager.
 */
class ThumbnailCacheManagerImpl$1 implements Callable
{
	/**
	 * Source of the pendingRequests monitor, the caches, the file indexer, the buffer pool and the
	 * logger used by every branch below.
	 */
	final ThumbnailCacheManagerImpl impl;
    final ThumbnailCacheManagerImpl$LoadRequest request;

    ThumbnailCacheManagerImpl$1(ThumbnailCacheManagerImpl impl, ThumbnailCacheManagerImpl$LoadRequest request)
    {
        this.impl = impl;
        this.request = request;
    }

    @Override
    public Object call()
    {
        // The returned request becomes the value of the Future that the manager keeps in its
        // pendingTasks list.
        return processRequest();
    }

    /**
     * Claims the request's key, runs the branch for its mode, and releases the key in finally
     * unless loadGalleryRequest already did. Any Throwable is caught here and turned into
     * onLoadFailed, so the executor never sees an exception from this task.
     */
    private ThumbnailCacheManagerImpl$LoadRequest processRequest()
    {
        // wait while the same request is being processed
        synchronized (impl.pendingRequests)
        {
            // Equality is by key only, so any request with the same key that is still in the set
            // blocks this one, not just the same object.
            while (impl.pendingRequests.contains(request))
            {
                try
                {
                    // wait gives up the monitor. Either the finally block of the running request
                    // or cleanup in the manager calls notifyAll, and the loop then re-checks
                    // membership.
                    impl.pendingRequests.wait();
                }
                catch (InterruptedException exception)
                {
                    // On interrupt the request is abandoned before it is added to the set. A cloud
                    // request goes back to the pool only if it is not marked responded, because
                    // recycle checks that flag.
                    if (request instanceof ThumbnailCacheManagerImpl$CloudLoadRequest)
                    {
                        ThumbnailCacheManagerImpl$CloudLoadRequest.recycle((ThumbnailCacheManagerImpl$CloudLoadRequest) request);
                    }
                    impl.log.debug("ThumbnailCacheManagerImpl", "interrupted: %s", exception);
                    return request;
                }
            }
            // Checking and adding under one lock makes the claim atomic across worker threads.
            impl.pendingRequests.add(request);
        }
        // True only when loadGalleryRequest has already removed the request from pendingRequests
        // itself, so the finally block must not release it a second time.
        boolean released = false;
        try
        {
            ThumbnailCacheManagerImpl$ThumbnailRequestMode requestType = request.getRequestMode();
            if ((requestType == ThumbnailCacheManagerImpl$ThumbnailRequestMode.CLOUD_GALLERY)
                    || (requestType == ThumbnailCacheManagerImpl$ThumbnailRequestMode.LOCAL_GALLERY))
            {
                // A non-null result comes only from the cloud branch, which has already released
                // and possibly recycled the request. Null means the load finished here, and the
                // finally block does the release.
                ThumbnailCacheManagerImpl$LoadRequest result = loadGalleryRequest();
                if (result != null)
                {
                    released = true;
                    return result;
                }
            }
            else if (requestType == ThumbnailCacheManagerImpl$ThumbnailRequestMode.VALUE)
            {
                // cacheKey is the mapped form of the prefixed key that the constructor built for
                // SAVE, delete and non-image GET requests.
                String key = request.cacheKey;
                String data;
                ThumbnailCacheManagerImpl$ValueLoadRequest valueRequest = (ThumbnailCacheManagerImpl$ValueLoadRequest) request;
                if (valueRequest.valueRequestMode == ThumbnailCacheManagerImpl$ValueLoadRequest$ValueRequestMode.SAVE)
                {
                    // On success the listener receives the saved value back. A SAVE with a null
                    // value still reaches onLoadFailed, because success is judged only by data
                    // being non-null.
                    data = valueRequest.value;
                    // only update the index
                    impl.fileIndexer.put(key, data);
                }
                else if (valueRequest.valueRequestMode == ThumbnailCacheManagerImpl$ValueLoadRequest$ValueRequestMode.GET)
                {
                    if (valueRequest.valueType == ThumbnailCacheManagerImpl$ValueLoadRequest$ValueType.IMAGE)
                    {
                        // For image GETs the constructor's prefix is replaced according to
                        // checkType. key and cacheKey are rewritten on the request itself, so
                        // afterwards the request names the index entry that was actually read.
                        if (valueRequest.checkType == ThumbnailCacheManagerImpl$ValueLoadRequest$ImageValueCheckType.PREVIEW_PATH_ONLY)
                        {
                            // get preview only
                            valueRequest.keyPrefix = "value_index_prefix:image:preview:";
                            valueRequest.key = (valueRequest.keyPrefix + valueRequest.valueKey);
                            valueRequest.cacheKey = ThumbnailCacheManagerImpl.contentMapper.mapKey(valueRequest.key);
                            data = impl.fileIndexer.get(valueRequest.cacheKey);
                        }
                        else if (valueRequest.checkType == ThumbnailCacheManagerImpl$ValueLoadRequest$ImageValueCheckType.LOCAL_PATH_ONLY)
                        {
                            valueRequest.keyPrefix = "value_index_prefix:image:";
                            valueRequest.key = (valueRequest.keyPrefix + valueRequest.valueKey);
                            valueRequest.cacheKey = ThumbnailCacheManagerImpl.contentMapper.mapKey(valueRequest.key);
                            data = impl.fileIndexer.get(valueRequest.cacheKey);
                        }
                        else
                        {
                            // This is the default check type: the preview entry wins only if its
                            // indexed path exists on disk. Otherwise the plain image entry is
                            // read, and its path is not checked.
                            valueRequest.keyPrefix = "value_index_prefix:image:preview:";
                            valueRequest.key = (valueRequest.keyPrefix + valueRequest.valueKey);
                            valueRequest.cacheKey = ThumbnailCacheManagerImpl.contentMapper.mapKey(valueRequest.key);
                            String temp = impl.fileIndexer.get(valueRequest.cacheKey);
                            if ((temp != null) && (new File(temp).exists())) data = temp;
                            else
                            {
                                valueRequest.keyPrefix = "value_index_prefix:image:";
                                valueRequest.key = (valueRequest.keyPrefix + valueRequest.valueKey);
                                valueRequest.cacheKey = ThumbnailCacheManagerImpl.contentMapper.mapKey(valueRequest.key);
                                data = impl.fileIndexer.get(valueRequest.cacheKey);
                            }
                        }
                    }
                    else
                    {
                        // Non-image types read with the key built in the constructor.
                        data = impl.fileIndexer.get(key);
                    }
                }
                else {
                    // delete
                    impl.fileIndexer.remove(key);
                    // Any other mode, including a null mode, deletes the entry. data stays null,
                    // so a listener always gets onLoadFailed after a delete.
                    data = null;
                }
                if ((data != null) && (request.getListener() != null)) request.getListener().onValueLoaded(request, data);
                else if (request.getListener() != null)
                {
                    request.getListener().onLoadFailed(request, new ModelException("operation failed"));
                }
                else
                {
                    impl.log.warn("ThumbnailCacheManagerImpl", "load value, listener is null");
                }
            }
            else if (requestType == ThumbnailCacheManagerImpl$ThumbnailRequestMode.CLONE)
            {
                // loadCloneRequest answers the listener itself and returns null, which leaves the
                // release to the finally block.
                loadCloneRequest();
            }
        }
        catch (Throwable exception)
        {
            // trigger failure callback
            ThumbnailCacheManager$OnLoadResponseListener listener = request.getListener();
            if (listener != null)
            {
                // Marking the request as responded lets recycleIfUnused in the finally block
                // return a cloud request to the pool.
                request.responded = true;
                listener.onLoadFailed(request, exception);
            }
            impl.log.error("ThumbnailCacheManagerImpl", "error handling request %s, e: %s", request.key, exception);
        }
        finally
        {
            // Runs after every outcome, so waiters with the same key are always released. A key
            // already released early by loadGalleryRequest is not released again.
            if (!released) synchronized (impl.pendingRequests)
            {
                impl.pendingRequests.remove(request);
                // Recycling happens while the lock is still held, before any waiter wakes and
                // re-checks membership.
                recycleIfUnused();
                // notify waiting threads
                impl.pendingRequests.notifyAll();
            }
        }
        return request;
    }

    /**
     * Copies the bitmap cached under the request's cacheKey to descCacheKey. If the cached bitmap
     * is missing or recycled, it is first rebuilt from the tag's source. For local tags the method
     * also writes a preview file sized to thumbWidth x thumbHeight under thumbnailDirectory. It
     * calls onLoaded with the drawable stored under the destination key, or onLoadFailed when no
     * source bitmap exists, and it always returns null. Thrown exceptions reach the catch in
     * processRequest.
     */
    private ThumbnailCacheManagerImpl$LoadRequest loadCloneRequest()
            throws IOException, ClassNotFoundException, IllegalAccessException, NoSuchFieldException,
            NoSuchMethodException {
        Drawable cachedDrawable = null;
        Bitmap cachedImage = null;
        Bitmap srcImage = null;
        String srcKey = request.cacheKey;
        String desKey = ((ThumbnailCacheManagerImpl$CloneLoadRequest)request).descCacheKey;
        cachedDrawable = impl.bitmapCache.getDrawable(srcKey, request.useDiskCache,
            request.scale);
        cachedImage = (cachedDrawable == null ? null : ((BitmapDrawable)cachedDrawable)
                .getBitmap());
        srcImage = cachedImage;
        
        ThumbnailCacheManager$ThumbnailRequestTag tag = null;
        ThumbnailCacheManagerImpl$CloneLoadRequest cloneRequest = (ThumbnailCacheManagerImpl$CloneLoadRequest)request;
        // Without a ThumbnailRequestTag, neither the reload nor the preview step runs, so a miss
        // with nothing cached ends in onLoadFailed.
        if (cloneRequest.tag instanceof ThumbnailCacheManager$ThumbnailRequestTag) {
            tag = (ThumbnailCacheManager$ThumbnailRequestTag)cloneRequest.tag;
        }

        if (cachedImage == null || cachedImage.isRecycled()) {
            impl.log.debug("ThumbnailCacheManagerImpl", "can't find in cache, try to load in local.");
            if (tag != null) {
                if (tag.isLocal) {
                    // The buffer comes from the shared pool and goes back in finally even if
                    // decoding throws.
                    byte[] buffer = impl.acquireBuffer();
                    try {
                        // Local tags decode through the Uri form of tag.uri with its dateModified.
                        // Other tags decode straight from tag.uri as a path.
                        srcImage = impl.localDescriptionFactory.createThumbnail(Uri.parse(tag.uri),
                                tag.dateModified, true, tag.orientation, buffer);
                    } finally {
                        impl.bufferPool.recycle(buffer);
                    }
                } else {
                    srcImage = impl.localDescriptionFactory.createThumbnailFromPath(tag.uri.toString());
                }
            }
        }

        // preview
        if(tag != null && tag.isLocal) {
            // clone file
            if (!TextUtils.isEmpty(cloneRequest.localPath)) {
                // The preview file is named after the destination cache key plus the source
                // extension, defaulting to jpg. For example, localPath a/b.png with descCacheKey k
                // gives thumbnailDirectory + "k.png".
                String extension = Path.retrieveExtension(cloneRequest.localPath);
                if (TextUtils.isEmpty(extension)) {
                    extension = "jpg";
                }
    
                String previewImagePath = ThumbnailCacheManagerImpl.thumbnailDirectory + cloneRequest.descCacheKey + "." + extension;
                File existFile = new File(previewImagePath);
                // An existing file is reused as is, so a preview is made once per destination key.
                // previewPath then keeps its constructor value, localPath.
                if(!existFile.exists()) {
                    byte[] buffer = impl.acquireBuffer();
                    int[] originalWH;
                    try {
                        // Index 0 is the width and index 1 the height, as the log below prints
                        // them.
                        originalWH = impl.pictureHelper.getImageSize(tag.filePath, buffer);
                    } finally {
                        impl.bufferPool.recycle(buffer);
                    }
                    // No preview is made when the source fits inside the box in either
                    // orientation. With a 1280x720 box, 1000x700 and 700x1000 need none. 1000x800
                    // does, because 800 is not below 720 and 1000 is not below 720 on the swapped
                    // test.
                    if((originalWH[0] < impl.thumbWidth && originalWH[1] < impl.thumbHeight) || (originalWH[0] < impl.thumbHeight && originalWH[1] < impl.thumbWidth)) {
                        impl.log.debug("ThumbnailCacheManagerImpl", "no need for create previewImage o{w: %d, h: %d}, v{w: %d, h: %d}",
                        originalWH[0], originalWH[1], impl.thumbWidth, impl.thumbHeight);
                    } else {
                        impl.log.debug("ThumbnailCacheManagerImpl", "create previewImage: %s", previewImagePath);
                        Bitmap previewBitmap = impl.pictureHelper.decodeBitmap(tag.filePath, impl.thumbWidth, impl.thumbHeight, false, false);
                        if(previewBitmap != null) {
                            // The decoded size can differ from the box, so the bitmap is rescaled
                            // unless it already matches exactly.
                            if(previewBitmap.getWidth() != impl.thumbWidth || previewBitmap.getHeight() != impl.thumbHeight) {
                                int destW = impl.thumbWidth, destH = impl.thumbHeight, 
                                   srcW = previewBitmap.getWidth(), srcH = previewBitmap.getHeight();
                                
                                // Long side is compared with long side and short side with short
                                // side, so the orientations of box and image do not matter.
                                int maxDes = destW;
                                int minDes = destH;
                                if(destW > destH) {
                                    maxDes = destW;
                                    minDes = destH;
                                } else {
                                    maxDes = destH;
                                    minDes = destW;
                                }
                                
                                int maxSrc = srcW;
                                int minSrc = srcH;
                                if(srcW > srcH) {
                                    maxSrc = srcW;
                                    minSrc = srcH;
                                } else {
                                    maxSrc = srcH;
                                    minSrc = srcW;
                                }
                                
                                float scaleL = (float) maxDes / (float) maxSrc;
                                float scaleS = (float) minDes / (float) minSrc;
                                
                                impl.log.debug("ThumbnailCacheManagerImpl", "scaleL: %.2f, scaleS: %.2f", scaleL, scaleS);
                                
                                // The larger factor covers the box on both sides. If that makes
                                // either side more than 2.2 times the box side, the smaller factor
                                // fits the image inside instead. With a 1280x720 box, 1000x800
                                // gives factors 1.28 and 0.9; 1.28 yields 1280x1024, which is
                                // within the limit. 3000x200 gives 0.43 and 3.6; 3.6 yields 10800
                                // wide, over 2816, so 0.43 is used and yields about 1280x85.
                                float scale = Math.max(scaleL, scaleS);
                                if(srcW * scale > destW * 2.2f || srcH * scale > destH * 2.2f) {
                                    impl.log.debug("ThumbnailCacheManagerImpl", "return min");
                                    scale = Math.min(scaleL, scaleS);
                                } else {
                                    impl.log.debug("ThumbnailCacheManagerImpl", "return max");
                                }
                                
                                Matrix matrix = new Matrix();
                                matrix.postScale(scale, scale);
                                // createBitmap with the matrix returns a scaled copy, and filter
                                // true smooths it.
                                previewBitmap = Bitmap.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight(), matrix, true);
                            }
                
                            impl.log.debug("ThumbnailCacheManagerImpl", "image to compressed: {w: %d, h: %d}",
                                previewBitmap.getWidth(), previewBitmap.getHeight());
                
                            // The stream is closed in finally even when compress throws.
                            FileOutputStream previewStream = new FileOutputStream(previewImagePath);
                            boolean compressed;
                            try {
                                compressed = previewBitmap.compress(Bitmap.CompressFormat.JPEG, 90/*jpg only*/, previewStream);
                            } finally {
                                previewStream.close();
                            }
                            if (compressed) {
                                // write orientation to exif data
                                ExifInterface exif = new ExifInterface(previewImagePath);
                                int orientation = 0;
                                try {
                                    orientation = Integer.parseInt(tag.orientation);
                                } catch (Exception e) {
                                    // ignore
                                }
                                impl.log.debug("ThumbnailCacheManagerImpl", "saving orientation: %d", orientation);
                                if (orientation == 0) {
                                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_NORMAL);
                                } else if (orientation == 90) {
                                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
                                } else if (orientation == 180) {
                                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_180);
                                } else if (orientation == 270) {
                                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_270);
                                }
                                exif.saveAttributes();
                                // previewPath is replaced only when a new preview was written.
                                // Callers read it through getPreviewPath.
                                cloneRequest.previewPath = previewImagePath;
                            } else {
                                impl.log.debug("ThumbnailCacheManagerImpl",
                                    "save preview image: %s from %s failed", 
                                        previewImagePath, cloneRequest.localPath);
                            }   
                        } else {
                            impl.log.debug("ThumbnailCacheManagerImpl",
                                "can't create temp bitmap: %s", cloneRequest.localPath);
                        }
                    }
                } else {
                    impl.log.debug("ThumbnailCacheManagerImpl", "previewImage: %s already exists, ignore", previewImagePath);
                }
            } else {
                impl.log.debug("ThumbnailCacheManagerImpl", "key: %s has no local path", srcKey);
            }
        }
        
        if (srcImage == null) {
            impl.log.debug("ThumbnailCacheManagerImpl",
                    "Can't clone thumbnail");
            ThumbnailCacheManager$OnLoadResponseListener listener = request.getListener();
            if (listener != null) {
                listener.onLoadFailed(request, new ModelException("Can't clone thumbnail"));
            }
        } else {
            impl.log.debug("ThumbnailCacheManagerImpl",
                    "clone thumbnail success!, descKey: %s", desKey);
            // The bitmap is stored under desKey with the request's timestamp. The fourth argument
            // is true where the gallery path passes useDiskCache. The drawable goes to onLoaded
            // without prepareDrawable, unlike the gallery path.
            Drawable dstUpperDrawable = impl.bitmapCache.put(desKey,
                    srcImage, request.getTimestamp(), true);
            if (request.getListener() != null) {
                ThumbnailCacheManager$OnLoadResponseListener listener = request.getListener();
                if (listener != null) {
                    listener.onLoaded(request, dstUpperDrawable);
                }
            }
        }
        return null;
    }

    /**
     * Called while holding the pendingRequests lock. A cloud request whose listener already got a
     * response goes back to the pool. responded is cleared first because CloudLoadRequest.recycle
     * skips requests still marked responded. A cloud request handed to the download manager is
     * never marked, so it stays out of the pool.
     */
    private void recycleIfUnused() {
        if(request.responded && (request instanceof ThumbnailCacheManagerImpl$CloudLoadRequest)) {
            request.responded = false;
            ThumbnailCacheManagerImpl$CloudLoadRequest.recycle((ThumbnailCacheManagerImpl$CloudLoadRequest)request);
        }
    }

    /**
     * Serves LOCAL_GALLERY and CLOUD_GALLERY requests. A live cached bitmap is used directly.
     * Otherwise a local thumbnail is decoded and cached, or a cloud request either fails fast or
     * is queued for download. The method returns the request only on the cloud path, after
     * releasing the key itself. It returns null when it finished here, so the finally block in
     * processRequest releases the key.
     */
    private ThumbnailCacheManagerImpl$LoadRequest loadGalleryRequest()
            throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException,
            NoSuchMethodException {
        Drawable cachedDrawable = null;
        Bitmap cachedImage = null;
        Bitmap data = null;
        ThumbnailCacheManager$OnLoadResponseListener listener = null;
        String key = request.cacheKey;
        // first look in cachedImage
        cachedDrawable = impl.bitmapCache.getDrawable(key, request.useDiskCache,
            request.scale);
        cachedImage = (cachedDrawable == null ? null : ((BitmapDrawable)cachedDrawable)
                .getBitmap());

        if (cachedImage == null || cachedImage.isRecycled()) {
            // not in memory - retrieve from storage
            impl.log.debug("ThumbnailCacheManagerImpl",
                    "not in cache, go for loading %s ", key);
            if(request.getRequestMode() == ThumbnailCacheManagerImpl$ThumbnailRequestMode.LOCAL_GALLERY) {
                ThumbnailCacheManagerImpl$LocalLoadRequest localRequest = (ThumbnailCacheManagerImpl$LocalLoadRequest) request;
                // hasDateModified chooses createThumbnail, with date, MIME type and a pooled
                // buffer, over createThumbnailFromPath. Both use request.key, the original uri or
                // path, not the mapped cacheKey.
                if (localRequest.hasDateModified) {
                    byte[] buffer = impl.acquireBuffer();
                    try {
                        data = impl.localDescriptionFactory.createThumbnail(
                                Uri.parse(request.key),
                                localRequest.dateModified,
                                localRequest.hasDateModified,
                                localRequest.mimeType, buffer);
                    } finally {
                        impl.bufferPool.recycle(buffer);
                    }
                } else {
                    data = impl.localDescriptionFactory.createThumbnailFromPath(request.key);
                }
            } else if(request.getRequestMode() == ThumbnailCacheManagerImpl$ThumbnailRequestMode.CLOUD_GALLERY) {
                String link = ((ThumbnailCacheManagerImpl$CloudLoadRequest) request).getThumbnailUrl(impl.apiConfigManager);
                
                // Three fast failures are checked in order: no link, a link the retry hash marks
                // as a permanent failure with 400, and offline mode. Each one sets responded, so
                // the request is recycled below.
                if(link == null || TextUtils.isEmpty(link)) {
                    listener = request.getListener();
                    if (listener != null) {
                        request.responded = true;
                        listener.onLoadFailed(request, new ModelException("No download uri detected"));
                    }
                } else if(impl.retryHash.isPermanentFailure(link, 400)) {
                    listener = request.getListener();
                    if (listener != null) {
                        request.responded = true;
                        listener.onLoadFailed(request, new ModelException("thumbnail will never be available"));
                    }
                } else if(!impl.offlineModeManager.isOnline()) {
                    listener = request.getListener();
                    if (listener != null) {
                        request.responded = true;
                        listener.onLoadFailed(request, new ModelException("not online mode, ignore thumbnail download"));
                    }
                } else {
                    // download in other thread and notify listener if available.
                    
                    ThumbnailDownloadManager$ThumbnailDownloadParams params = new ThumbnailDownloadManager$ThumbnailDownloadParams(((ThumbnailCacheManagerImpl$CloudLoadRequest) request).getThumbnailUrl(impl.apiConfigManager), 
                            request.previewWidth, request.previewHeight, request.width, request.height, 
                            request.timestamp);
                    // The download manager keeps the request and answers its listener later.
                    // responded stays false, so the request is not recycled here.
                    params.setRequest((ThumbnailCacheManagerImpl$CloudLoadRequest) request);
                    impl.downloadManager.enqueue(params);
                }
                
                // release the request; it is recycled only if a response was already delivered
                synchronized (impl.pendingRequests) {
                    // The key is released as soon as the download is queued or refused, so a later
                    // request with the same key does not wait for the network.
                    impl.pendingRequests.remove(request);
                    recycleIfUnused();
                    impl.pendingRequests.notifyAll();
                }
                
                return request;
            }

            // Thrown so that the catch in processRequest reports onLoadFailed.
            if(data == null) {
                throw new RuntimeException("data can't be decoded to bitmap");
            }

            if (data != null) {
                // create and cache bitmap drawable
                cachedDrawable = impl.bitmapCache.put(key, data, 
                        request.timestamp, request.useDiskCache);
            } 
        } else {
            data = cachedImage;
        }
        
        // scaleToTarget defaults to true and is cleared by disableScaling; when set, the exact
        // requested size is enforced. The scaled copy is wrapped in a new RecyclingBitmapDrawable
        // marked cached, but it is not itself put into bitmapCache.
        if (data != null && request.scaleToTarget && 
                (data.getWidth() != request.width || 
                data.getHeight() != request.height)) {
            // recreate to match required size
            data = Bitmap.createScaledBitmap(data, request.width, request.height, true);
            cachedDrawable = new RecyclingBitmapDrawable(impl.log, impl.resources, data, (BitmapRecyclar) impl.bitmapCache);
            ((RecyclingBitmapDrawable) cachedDrawable).setCached(true);
        }
        
        // pass to listener
        if (cachedDrawable != null && data != null) {
            listener = request.getListener();
            if (listener != null) {
                // prepareDrawable lets the listener adapt the drawable before onLoaded receives
                // it.
                Drawable upperDrawable = listener.prepareDrawable(
                        cachedDrawable, request);
                // notify listener
                listener.onLoaded(request, upperDrawable);
            } else {
                impl.log.warn("ThumbnailCacheManagerImpl", "key: %s, listener: %s",
                        key, request.getListener());
            }
        } else {
            impl.log.warn("ThumbnailCacheManagerImpl", "key: %s, data: %s",
                    key, data);
        }
        return null;
    }
}
