package com.bridato.lcc;

import com.bridato.lcc.cs.model.Errors;
import com.bridato.rest.RESTException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * One HTTP request of the LCC client. run() sends it with the base URL, token and user id that
 * the factory holds at that moment, and reports the outcome to the listener: a 2xx answer as an
 * {@link LCCResponse}, 401/403 as an {@link LCCException}, another status as a
 * {@link RESTException} with the server's {@link Errors}, a transport failure as its IOException.
 */
public class LCCOperation implements Runnable {

    /** Gives the operation the credentials current when it runs. */
    public interface Credentials {
        String getAuthToken();

        String getUserUid();

        /** The URL that the operation's path is appended to. */
        String getBaseUrl();
    }

    private final String method;
    private final String path;
    private final LCCObject body;
    private final Class<? extends LCCObject> responseType;
    private final Map<String, String> headers;
    private final Credentials credentials;
    private final LCCOperationListener listener;
    private final int timeout = 30000;

    public LCCOperation(String method, String path, LCCObject body, Class<? extends LCCObject> responseType,
            Map<String, String> headers, Credentials credentials, LCCOperationListener listener) {
        this.method = method;
        this.path = path;
        this.body = body;
        this.responseType = responseType;
        this.headers = headers;
        this.credentials = credentials;
        this.listener = listener;
    }

    /** The full URL, made when asked, so the credentials current at that time count. */
    public String getUrl() {
        return credentials != null ? credentials.getBaseUrl() + path : path;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getUrl()).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            if (credentials != null) {
                if (credentials.getAuthToken() != null) {
                    connection.setRequestProperty("Authorization", "Bearer " + credentials.getAuthToken());
                }
                if (credentials.getUserUid() != null) {
                    connection.setRequestProperty("X-User-Uid", credentials.getUserUid());
                }
            }
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                byte[] bytes = body.toJson().getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            if (status >= 200 && status < 300) {
                String text = read(connection.getInputStream());
                LCCObject content = null;
                if (responseType != null && text.length() > 0) {
                    try {
                        content = LCCObject.fromJson(text, responseType);
                    } catch (RuntimeException e) {
                        listener.onError(new IOException("Response body could not be read as " + responseType.getSimpleName(), e));
                        return;
                    }
                }
                listener.onSuccess(new LCCResponse(status, content));
            } else if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) {
                read(connection.getErrorStream());
                listener.onError(new LCCException(status, connection.getResponseMessage()));
            } else {
                String text = read(connection.getErrorStream());
                Errors errors = null;
                if (text.startsWith("{")) {
                    try {
                        errors = LCCObject.fromJson(text, Errors.class);
                    } catch (RuntimeException e) {
                        errors = null;
                    }
                }
                listener.onError(new RESTException(status, connection.getResponseMessage(), errors));
            }
        } catch (IOException e) {
            listener.onError(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8").trim();
        } finally {
            in.close();
        }
    }
}
