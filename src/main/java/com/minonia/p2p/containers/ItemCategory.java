package com.minonia.p2p.containers;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/** File and byte counts of one category (photos.sync, contacts.sync, ...) of a transfer. */
public class ItemCategory implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final int totalFiles;
    private final int completedFiles;
    private final int errorFiles;
    private final long totalBytes;
    private final long completedBytes;

    public ItemCategory(String name, int totalFiles, int completedFiles, int errorFiles, long totalBytes, long completedBytes) {
        this.name = name;
        this.totalFiles = totalFiles;
        this.completedFiles = completedFiles;
        this.errorFiles = errorFiles;
        this.totalBytes = totalBytes;
        this.completedBytes = completedBytes;
    }

    public final String getName() {
        return name;
    }

    public final int getTotalFiles() {
        return totalFiles;
    }

    public final int getCompletedFiles() {
        return completedFiles;
    }

    public final int getErrorFiles() {
        return errorFiles;
    }

    public final long getTotalBytes() {
        return totalBytes;
    }

    public final long getCompletedBytes() {
        return completedBytes;
    }

    final JSONObject toJson() throws JSONException {
        return new JSONObject().put("name", name).put("totalFiles", totalFiles).put("completedFiles", completedFiles)
                .put("errorFiles", errorFiles).put("totalBytes", totalBytes).put("completedBytes", completedBytes);
    }

    static ItemCategory fromJson(JSONObject json) throws JSONException {
        return new ItemCategory(json.getString("name"), json.getInt("totalFiles"), json.getInt("completedFiles"),
                json.getInt("errorFiles"), json.getLong("totalBytes"), json.getLong("completedBytes"));
    }
}
