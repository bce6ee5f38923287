package com.minonia.p2p.containers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the source offers, in sections (photos.sync, messages.sync, ...). A file section holds its
 * items; a section without files (contacts, messages, call logs) holds only a count, given with
 * addSection. Metadata carries free-form properties between the two devices.
 */
public class ItemCollection {
    private final Map<String, List<Item>> items = new LinkedHashMap<String, List<Item>>();
    private final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
    private final Map<String, Item> itemsById = new HashMap<String, Item>();
    private final Metadata metadata = new Metadata();

    public final synchronized void add(Item item, String section) {
        List<Item> list = items.get(section);
        if (list == null) {
            list = new ArrayList<Item>();
            items.put(section, list);
        }
        list.add(item);
        itemsById.put(item.getId(), item);
    }

    public final synchronized void addSection(String section, int count) {
        counts.put(section, count);
    }

    public final synchronized Item getItem(String id) {
        return itemsById.get(id);
    }

    /** The items of a section; empty for a section that holds only a count. */
    public final synchronized List<Item> getItems(String section) {
        List<Item> list = items.get(section);
        return list == null ? Collections.<Item>emptyList() : Collections.unmodifiableList(list);
    }

    /** Every section, file sections first, each with its file count and total bytes. */
    public final synchronized ItemCategory[] getCategories() {
        List<ItemCategory> result = new ArrayList<ItemCategory>();
        for (Map.Entry<String, List<Item>> entry : items.entrySet()) {
            long bytes = 0;
            for (Item item : entry.getValue()) {
                bytes += item.getSize();
            }
            result.add(new ItemCategory(entry.getKey(), entry.getValue().size(), 0, 0, bytes, 0));
        }
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            if (!items.containsKey(entry.getKey())) {
                result.add(new ItemCategory(entry.getKey(), entry.getValue(), 0, 0, 0, 0));
            }
        }
        return result.toArray(new ItemCategory[result.size()]);
    }

    public final Metadata getMetadata() {
        return metadata;
    }

    public final synchronized JSONObject toJson() throws JSONException {
        JSONObject sections = new JSONObject();
        for (Map.Entry<String, List<Item>> entry : items.entrySet()) {
            JSONArray array = new JSONArray();
            for (Item item : entry.getValue()) {
                array.put(item.toJson());
            }
            sections.put(entry.getKey(), array);
        }
        Map<String, String> properties = metadata.getProperties();
        JSONObject propertiesJson;
        synchronized (properties) {
            propertiesJson = new JSONObject(properties);
        }
        return new JSONObject().put("sections", sections).put("counts", new JSONObject(counts))
                .put("properties", propertiesJson);
    }

    public static ItemCollection fromJson(JSONObject json) throws JSONException {
        ItemCollection collection = new ItemCollection();
        JSONObject sections = json.getJSONObject("sections");
        for (Iterator<String> keys = sections.keys(); keys.hasNext(); ) {
            String section = keys.next();
            JSONArray array = sections.getJSONArray(section);
            for (int i = 0; i < array.length(); i++) {
                collection.add(Item.fromJson(array.getJSONObject(i)), section);
            }
        }
        JSONObject counts = json.getJSONObject("counts");
        for (Iterator<String> keys = counts.keys(); keys.hasNext(); ) {
            String section = keys.next();
            collection.addSection(section, counts.getInt(section));
        }
        JSONObject properties = json.getJSONObject("properties");
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            collection.metadata.getProperties().put(key, properties.getString(key));
        }
        return collection;
    }

    /** Free-form properties of a collection, such as contacts.sync.nonTransferrable. */
    public static class Metadata {
        private final Map<String, String> properties = Collections.synchronizedMap(new LinkedHashMap<String, String>());

        public final Map<String, String> getProperties() {
            return properties;
        }
    }
}
