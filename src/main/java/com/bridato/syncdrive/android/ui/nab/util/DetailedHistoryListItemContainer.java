package com.bridato.syncdrive.android.ui.nab.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Groups history items by the first letter of their name (upper case), names that do not start
 * with a letter under "#", each group sorted by name.
 */
public class DetailedHistoryListItemContainer {

    private final TreeMap<String, ArrayList<DetailedHistoryItemObject>> data =
            new TreeMap<String, ArrayList<DetailedHistoryItemObject>>();

    public void addData(DetailedHistoryItemObject item) {
        String name = item.getName() == null ? "" : item.getName().trim();
        String key = name.length() > 0 && Character.isLetter(name.charAt(0))
                ? name.substring(0, 1).toUpperCase() : "#";
        ArrayList<DetailedHistoryItemObject> list = data.get(key);
        if (list == null) {
            list = new ArrayList<DetailedHistoryItemObject>();
            data.put(key, list);
        }
        list.add(item);
    }

    public Map<String, ArrayList<DetailedHistoryItemObject>> getSortedData() {
        for (ArrayList<DetailedHistoryItemObject> list : data.values()) {
            Collections.sort(list, new Comparator<DetailedHistoryItemObject>() {
                @Override
                public int compare(DetailedHistoryItemObject a, DetailedHistoryItemObject b) {
                    return String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
                }
            });
        }
        return data;
    }
}
