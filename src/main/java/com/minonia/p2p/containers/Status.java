package com.minonia.p2p.containers;

import com.minonia.p2p.common.P2PException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the target tells the source about a restore: the stage (started, progress, complete,
 * cancelled, userFinished), the categories with their counts, the category in progress and the
 * estimated time left.
 */
public class Status {
    /** The stages of a restore as the source sees them. */
    public enum Statuses {
        none, started, progress, complete, cancelled, userFinished
    }

    private final Statuses status;
    private final ItemCategory[] categories;
    private final String currentClass;
    private final long estimatedMillis;

    /** @throws P2PException when status names no stage */
    public Status(String status, ItemCategory[] categories, String currentClass, long estimatedMillis) throws P2PException {
        try {
            this.status = Statuses.valueOf(status);
        } catch (IllegalArgumentException e) {
            throw new P2PException("unknown status " + status, e);
        }
        this.categories = categories == null ? new ItemCategory[0] : categories;
        this.currentClass = currentClass;
        this.estimatedMillis = estimatedMillis;
    }

    public final Statuses getStatus() {
        return status;
    }

    public final ItemCategory[] getCategories() {
        return categories;
    }

    public final String getCurrentClass() {
        return currentClass;
    }

    /** The estimated time left, in milliseconds. */
    public final long getEta() {
        return estimatedMillis;
    }

    public final JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (ItemCategory category : categories) {
            if (category != null) {
                array.put(category.toJson());
            }
        }
        return new JSONObject().put("status", status.name()).put("categories", array)
                .put("current", currentClass == null ? "" : currentClass).put("estimated", estimatedMillis);
    }

    public static Status fromJson(JSONObject json) throws JSONException, P2PException {
        JSONArray array = json.getJSONArray("categories");
        ItemCategory[] categories = new ItemCategory[array.length()];
        for (int i = 0; i < categories.length; i++) {
            categories[i] = ItemCategory.fromJson(array.getJSONObject(i));
        }
        return new Status(json.getString("status"), categories, json.optString("current"), json.optLong("estimated"));
    }
}
