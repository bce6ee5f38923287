package com.bridato.syncdrive.android.model.adapters;

import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionContainer;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The RAM cache of loaded pages that the lists share: the pages most recently stored, keyed by
 * the hash of their query. trim drops the oldest half once it holds more than its limit.
 */
@Singleton
public class RamDescriptionContainerHandler {

    @Inject
    public RamDescriptionContainerHandler() {
    }

    private static final int MAX_CONTAINERS = 40;

    private final LinkedHashMap<Integer, DescriptionContainer> containers =
            new LinkedHashMap<Integer, DescriptionContainer>(16, 0.75f, true);

    public synchronized DescriptionContainer get(int key) {
        return containers.get(key);
    }

    public synchronized void put(DescriptionContainer container) {
        if (container != null) {
            containers.put(container.getQueryHashCode(), container);
        }
    }

    public synchronized void trim() {
        if (containers.size() <= MAX_CONTAINERS) {
            return;
        }
        int toRemove = containers.size() / 2;
        Iterator<Map.Entry<Integer, DescriptionContainer>> it = containers.entrySet().iterator();
        while (toRemove-- > 0 && it.hasNext()) {
            it.next();
            it.remove();
        }
    }
}
