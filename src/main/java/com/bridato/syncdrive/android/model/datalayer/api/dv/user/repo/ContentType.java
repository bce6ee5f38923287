package com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo;

import java.io.Serializable;

/**
 * The content type of a stored file: its MIME type and size in bytes.
 */
public class ContentType implements Serializable {
    private static final long serialVersionUID = 1L;

    private String type;
    private long size;

    public ContentType() {
    }

    public ContentType(String type, long size) {
        this.type = type;
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
