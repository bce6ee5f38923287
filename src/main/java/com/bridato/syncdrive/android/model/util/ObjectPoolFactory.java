package com.bridato.syncdrive.android.model.util;

import com.minonia.util.Log;

import java.util.ArrayList;

/**
 * A bounded pool of reusable objects. obtain hands out a pooled object or null when the pool is
 * empty; recycle puts one back unless the pool already holds its maximum.
 */
public class ObjectPoolFactory<T> {

    private static final String TAG = "ObjectPoolFactory";
    private static final int DEFAULT_MAX_SIZE = 10;

    private final String name;
    private final ArrayList<T> pool = new ArrayList<T>();
    private int maxSize = DEFAULT_MAX_SIZE;

    public ObjectPoolFactory(String name) {
        this.name = name;
    }

    public synchronized T obtain(Log log) {
        if (pool.isEmpty()) {
            return null;
        }
        T object = pool.remove(pool.size() - 1);
        if (log != null) {
            log.d(TAG, "%s: reuse, %d left", name, pool.size());
        }
        return object;
    }

    public synchronized boolean recycle(T object) {
        if (object == null || pool.size() >= maxSize || pool.contains(object)) {
            return false;
        }
        pool.add(object);
        return true;
    }

    public synchronized void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        while (pool.size() > maxSize) {
            pool.remove(pool.size() - 1);
        }
    }

    public synchronized void clear(Log log) {
        if (log != null) {
            log.d(TAG, "%s: clear %d", name, pool.size());
        }
        pool.clear();
    }
}
