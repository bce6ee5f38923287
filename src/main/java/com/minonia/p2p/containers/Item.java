package com.minonia.p2p.containers;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

/**
 * One file offered by the source device: its id within the collection, its path on the source,
 * MIME type, status ("pending" while offered), size and modification date. The target sets an
 * error code when the item cannot be restored.
 */
public class Item implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String id;
    private final String path;
    private final String mimeType;
    private final String status;
    private final long size;
    private final Date modified;
    private int errorCode;

    public Item(String id, String path, String mimeType, String status, long size, Date modified) {
        this.id = id;
        this.path = path;
        this.mimeType = mimeType;
        this.status = status;
        this.size = size;
        this.modified = modified;
    }

    public final String getId() {
        return id;
    }

    public final String getPath() {
        return path;
    }

    /** The file name, the last part of the path. */
    public final String getName() {
        return new File(path).getName();
    }

    public final long getSize() {
        return size;
    }

    /** The error code the target set, 0 while there is none. */
    public final int getStatusCode() {
        return errorCode;
    }

    public final void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    final JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", id).put("path", path).put("mimeType", mimeType == null ? "" : mimeType)
                .put("status", status).put("size", size).put("modified", modified == null ? 0L : modified.getTime());
    }

    static Item fromJson(JSONObject json) throws JSONException {
        return new Item(json.getString("id"), json.getString("path"), json.optString("mimeType"),
                json.optString("status"), json.getLong("size"), new Date(json.optLong("modified")));
    }

    @Override
    public String toString() {
        return id + ":" + path;
    }
}
