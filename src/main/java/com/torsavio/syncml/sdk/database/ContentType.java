package com.torsavio.syncml.sdk.database;

/**
 * A content type that a database stores: its MIME type, version and whether it is the one it
 * prefers.
 */
public class ContentType {
    private final String mimeType;
    private final String version;
    private final boolean preferred;

    public ContentType(String mimeType, String version, boolean preferred) {
        this.mimeType = mimeType;
        this.version = version;
        this.preferred = preferred;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getVersion() {
        return version;
    }

    public boolean isPreferred() {
        return preferred;
    }
}
