package com.bridato.syncdrive.android.model.gui.description;

import com.bridato.syncdrive.android.model.gui.description.dto.GroupDescriptionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The groups (albums, playlists, collections) that the lists loaded, by type, so that pickers
 * offer them without loading them again; emptied on logout.
 */
@Singleton
public class GroupDescriptionItemManager {

    private final Map<String, List<GroupDescriptionItem>> groups = new HashMap<String, List<GroupDescriptionItem>>();

    @Inject
    public GroupDescriptionItemManager() {
    }

    public synchronized void put(String typeOfItem, List<GroupDescriptionItem> items) {
        groups.put(typeOfItem, new ArrayList<GroupDescriptionItem>(items));
    }

    public synchronized List<GroupDescriptionItem> get(String typeOfItem) {
        List<GroupDescriptionItem> items = groups.get(typeOfItem);
        return items == null ? new ArrayList<GroupDescriptionItem>() : new ArrayList<GroupDescriptionItem>(items);
    }

    public synchronized void clear() {
        groups.clear();
    }
}
