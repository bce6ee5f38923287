package com.torsavio.syncml.sdk.http;

import com.torsavio.syncml.sdk.transport.TransportException;

import java.util.Map;
import java.util.TreeMap;

/**
 * The server answered with a status other than success, a redirect included. The status is also
 * the exception's detail. The reply's headers are kept by name in any case; Retry-After holds a
 * Date when the server gave a date, else the delay in seconds as text.
 */
public class HttpException extends TransportException {
    private final int statusCode;
    private final Map<String, Object> headers = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

    public HttpException(int statusCode, Map<String, Object> headers) {
        super("HTTP response code " + statusCode, null, statusCode);
        this.statusCode = statusCode;
        this.headers.putAll(headers);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Object getHeader(String name) {
        return headers.get(name);
    }
}
