package com.torsavio.syncml.sdk.transport;

import java.util.Hashtable;

/**
 * Where and how a request goes: the URL (with a path appended when one is set), the method,
 * whether it has a body, its content type and extra headers. A permanent redirect that was
 * followed is kept here for the caller to store the new URL.
 */
public class ConnectionInfo {
    public String method = "POST";
    public boolean doOutput = true;
    /** Request headers, sent as they are. */
    public Hashtable<String, String> headers = new Hashtable<String, String>();

    private String url;
    private String path;
    private String contentEncoding;
    private boolean permanentlyRedirected;

    /** The full URL of the request: the one set last, and the path set after it. */
    public String getUrl() {
        return path == null ? url : url + path;
    }

    /** Sets the whole URL; a path set before no longer applies. */
    public void setUrl(String url) {
        this.url = url;
        this.path = null;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The content type of the body, unless a Content-Type header is given. */
    public String getContentEncoding() {
        return contentEncoding;
    }

    public void setContentEncoding(String contentEncoding) {
        this.contentEncoding = contentEncoding;
    }

    public void setPermanentlyRedirected(boolean permanentlyRedirected) {
        this.permanentlyRedirected = permanentlyRedirected;
    }

    public boolean isRedirected() {
        return permanentlyRedirected;
    }

    /** The URL the request was permanently moved to, or null when it was not. */
    public String getRedirectUrl() {
        return permanentlyRedirected ? getUrl() : null;
    }
}
