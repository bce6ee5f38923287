package com.torsavio.android.sync.glue.transport;

import com.torsavio.syncml.sdk.http.HttpException;
import com.torsavio.syncml.sdk.transport.ConnectionInfo;
import com.torsavio.syncml.sdk.transport.Transport;
import com.torsavio.syncml.sdk.transport.TransportException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.client.utils.DateUtils;

/**
 * The SDK's transport over HTTP: prepare opens the connection to the info's URL with its method and
 * headers, exchange sends the body and returns the reply's body (unzipped when the server gzipped
 * it). Redirects are not followed here: a 3xx, like any status that is no success, raises an
 * HttpException with the reply's headers, so that the caller follows it and knows it moved.
 */
public class AndroidHttpTransport implements Transport {
    private HttpURLConnection connection;

    @Override
    public synchronized OutputStream prepare(ConnectionInfo info) throws TransportException {
        close();
        try {
            connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod(info.method);
            connection.setDoOutput(info.doOutput);
            if (info.getContentEncoding() != null) {
                connection.setRequestProperty("Content-Type", info.getContentEncoding());
            }
            for (Map.Entry<String, String> header : info.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            return info.doOutput ? connection.getOutputStream() : new ByteArrayOutputStream();
        } catch (IOException e) {
            throw new TransportException("cannot connect to " + info.getUrl(), e);
        }
    }

    @Override
    public InputStream exchange() throws TransportException {
        HttpURLConnection current;
        synchronized (this) {
            current = connection;
        }
        if (current == null) {
            throw new TransportException("no request prepared");
        }
        try {
            int status = current.getResponseCode();
            if (status < 200 || status > 299) {
                throw new HttpException(status, headers(current));
            }
            InputStream body = current.getInputStream();
            return "gzip".equalsIgnoreCase(current.getContentEncoding()) ? new GZIPInputStream(body) : body;
        } catch (IOException e) {
            throw new TransportException("exchange failed", e);
        }
    }

    @Override
    public synchronized void close() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    /** The reply's headers; Retry-After as a Date when it is a date, else its text (seconds). */
    private static Hashtable<String, Object> headers(HttpURLConnection connection) {
        Hashtable<String, Object> headers = new Hashtable<String, Object>();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null && !header.getValue().isEmpty()) {
                headers.put(header.getKey(), header.getValue().get(0));
            }
        }
        String retryAfter = connection.getHeaderField("Retry-After");
        if (retryAfter != null) {
            Date date = DateUtils.parseDate(retryAfter.trim());
            headers.put("Retry-After", date != null ? date : retryAfter.trim());
        }
        return headers;
    }
}
