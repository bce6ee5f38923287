package com.bridato.syncdrive.android.model.transport.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Status and body of a response; the body stays open until HttpRequest.release.
 */
public class HttpResponseData {

    private final HttpURLConnection connection;
    private final int statusCode;
    private final String statusMessage;

    HttpResponseData(HttpURLConnection connection) throws IOException {
        this.connection = connection;
        this.statusCode = connection.getResponseCode();
        this.statusMessage = connection.getResponseMessage();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public InputStream getInputStream() throws IOException {
        return statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
    }

    void close() {
        connection.disconnect();
    }
}
