package com.bridato.syncdrive.android.model.thumbnails;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.util.SparseArray;

import com.minonia.storage.DataStorage;
import com.minonia.storage.configuration.DeviceProperties;
import com.minonia.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The thumbnail cache: a memory cache of a number of thumbnails, least recently used out first,
 * over a disk cache of PNG files in the cache directory. Values of the {@link FileIndexer} live
 * in the secondary cache directory.
 */
public class BasicBitmapCache implements BitmapCache, BitmapRecyclar {

    private static final String TAG = "BasicBitmapCache";
    private static final long DISK_CACHE_SIZE = 20L * 1024 * 1024;

    private final Resources resources;
    private final Log log;
    private final File cacheDirectory;
    private final FileIndexer fileIndexer;
    private final SparseArray<Bitmap> placeholders = new SparseArray<Bitmap>();
    private LruCache<String, RecyclingBitmapDrawable> memoryCache;
    private DiskLruCache diskCache;

    public BasicBitmapCache(Resources resources, DeviceProperties deviceProperties, int cacheSize, Log log,
            File cacheDirectory, File secondaryCacheDirectory, DataStorage dataStorage) {
        this.resources = resources;
        this.log = log;
        this.cacheDirectory = cacheDirectory;
        this.fileIndexer = new FileIndexer(secondaryCacheDirectory, log);
        this.memoryCache = createMemoryCache(Math.max(1, cacheSize));
    }

    private static LruCache<String, RecyclingBitmapDrawable> createMemoryCache(int size) {
        return new LruCache<String, RecyclingBitmapDrawable>(size) {
            @Override
            protected void entryRemoved(boolean evicted, String key, RecyclingBitmapDrawable oldValue,
                    RecyclingBitmapDrawable newValue) {
                oldValue.setCached(false);
            }
        };
    }

    public FileIndexer getFileIndexer() {
        return fileIndexer;
    }

    /** Gives the memory cache room for size thumbnails, keeping the most recent ones. */
    public synchronized void resize(int size, int swapCapacity) {
        if (size <= 0) {
            return;
        }
        LruCache<String, RecyclingBitmapDrawable> resized = createMemoryCache(size);
        for (java.util.Map.Entry<String, RecyclingBitmapDrawable> entry : memoryCache.snapshot().entrySet()) {
            resized.put(entry.getKey(), entry.getValue());
        }
        memoryCache = resized;
        log.debug(TAG, "resize(%d, %d)", size, swapCapacity);
    }

    private DiskLruCache disk() throws IOException {
        if (diskCache == null || diskCache.isClosed()) {
            diskCache = DiskLruCache.open(cacheDirectory, cacheDirectory, 1, 1, DISK_CACHE_SIZE);
        }
        return diskCache;
    }

    @Override
    public synchronized boolean contains(String key) {
        return key != null && memoryCache.get(key) != null;
    }

    @Override
    public synchronized Drawable get(String key) {
        RecyclingBitmapDrawable drawable = key == null ? null : memoryCache.get(key);
        return drawable == null || drawable.isRecycled() ? null : drawable;
    }

    @Override
    public synchronized Drawable getDrawable(String key, boolean useDiskCache, float scale) {
        Drawable drawable = get(key);
        if (drawable != null || !useDiskCache || key == null) {
            return drawable;
        }
        try {
            DiskLruCache.Snapshot snapshot = disk().get(key);
            if (snapshot == null) {
                return null;
            }
            InputStream in = snapshot.getInputStream(0);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (bitmap == null) {
                disk().remove(key);
                return null;
            }
            return keep(key, bitmap);
        } catch (IOException e) {
            log.warn(TAG, "getDrawable(%s): %s", key, e);
            return null;
        }
    }

    @Override
    public synchronized Drawable put(String key, Bitmap bitmap, long timestamp, boolean useDiskCache) {
        if (useDiskCache) {
            try {
                DiskLruCache.Editor editor = disk().edit(key);
                OutputStream out = editor.newOutputStream(0);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                }
                editor.commit();
                disk().flush();
            } catch (IOException e) {
                log.warn(TAG, "put(%s): %s", key, e);
            }
        }
        return keep(key, bitmap);
    }

    private RecyclingBitmapDrawable keep(String key, Bitmap bitmap) {
        RecyclingBitmapDrawable drawable = new RecyclingBitmapDrawable(log, resources, bitmap, this);
        drawable.setCached(true);
        memoryCache.put(key, drawable);
        return drawable;
    }

    @Override
    public synchronized void evictFromMemory(String key) {
        if (key != null) {
            memoryCache.remove(key);
        }
    }

    @Override
    public synchronized void clear(boolean everything, boolean closing) {
        memoryCache.evictAll();
        if (everything) {
            try {
                disk().delete();
            } catch (IOException e) {
                log.warn(TAG, "clear: %s", e);
            }
            diskCache = null;
            fileIndexer.clear();
        }
        if (closing) {
            placeholders.clear();
        }
    }

    @Override
    public synchronized void clearMemory() {
        memoryCache.evictAll();
    }

    @Override
    public synchronized void putPlaceholder(int key, Bitmap bitmap) {
        placeholders.put(key, bitmap);
    }

    @Override
    public synchronized Bitmap getPlaceholder(int key) {
        return placeholders.get(key);
    }

    @Override
    public void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
