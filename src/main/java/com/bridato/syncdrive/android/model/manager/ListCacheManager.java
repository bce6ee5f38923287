package com.bridato.syncdrive.android.model.manager;

import com.bridato.syncdrive.android.model.ModelException;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/** The lists of the cloud kept in memory by their query; a logout wipe clears them. */
@Singleton
public class ListCacheManager {

    private final Map<String, Object> lists = new HashMap<String, Object>();

    @Inject
    public ListCacheManager() {
    }

    public synchronized void clear() throws ModelException {
        lists.clear();
    }
}
