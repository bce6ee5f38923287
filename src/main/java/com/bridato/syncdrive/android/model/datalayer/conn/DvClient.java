package com.bridato.syncdrive.android.model.datalayer.conn;

import android.net.Uri;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.auth.AuthenticationManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.minonia.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The connection to the cloud file store (DV). Requests go to {dv.url}/users/{userUid}/... with
 * "Authorization: Bearer &lt;token&gt;"; answers are JSON. The store's paths:
 * <pre>
 * GET    repositories                         {"items":[{"name":..}], "total":n}
 * PUT    repositories/{repo}                  make a repository
 * GET    items?view=..&amp;repo=&amp;path=&amp;collection=&amp;artist=&amp;genre=&amp;search=&amp;sort=&amp;order=&amp;start=&amp;end=
 *                                             {"items":[item...], "total":n}  (start and end count from 1)
 * PUT    files?repo=&amp;path=                    body: the file's bytes -> item
 * GET    content/{token}                      the file's bytes
 * DELETE content/{token}
 * PUT    favorites/{token}, DELETE favorites/{token}
 * POST   albums/{name}?token=..., POST playlists/{name}?token=...  (or ?repo=&amp;path=)
 * DELETE albums/{name}, DELETE playlists/{name}
 * GET    thumbnails/{token}/{w}x{h}           image bytes
 * GET    usage                                {"used":bytes, "total":bytes}
 * </pre>
 * Path segments are given encoded (Uri.encode). The links of items, shared ones too, name content
 * and thumbnails without the user part: {dv.url}/content/{token}, {dv.url}/thumbnails/{token}/{w}x{h}.
 * A 401 marks the token expired; the call is made once more after a new login, and fails with
 * ModelException("err_cannot_login") when the login or the second call fails for the token. Other errors give ModelException(status).
 */
@Singleton
public class DvClient {

    private static final String TAG = "DvClient";

    private final ApiConfigManager apiConfigManager;
    private final AuthenticationManager authenticationManager;
    private final AuthenticationStorage authenticationStorage;
    private final Log log;

    @Inject
    public DvClient(ApiConfigManager apiConfigManager, AuthenticationManager authenticationManager,
            AuthenticationStorage authenticationStorage, Log log) {
        this.apiConfigManager = apiConfigManager;
        this.authenticationManager = authenticationManager;
        this.authenticationStorage = authenticationStorage;
        this.log = log;
    }

    /** The URL of a path of the user's store, with the query parameters that are not null. */
    public String url(String path, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(apiConfigManager.getDvUrl()).buildUpon().appendPath("users")
                .appendPath(String.valueOf(authenticationManager.getUserUid()));
        for (String segment : path.split("/")) {
            if (segment.length() > 0) {
                builder.appendEncodedPath(segment);
            }
        }
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() != null) {
                    builder.appendQueryParameter(param.getKey(), param.getValue());
                }
            }
        }
        return builder.build().toString();
    }

    public JSONObject getJson(String path, Map<String, String> params) throws ModelException {
        return json(request("GET", path, params, null));
    }

    public JSONObject sendJson(String method, String path, Map<String, String> params, byte[] body)
            throws ModelException {
        return json(request(method, path, params, body));
    }

    private static JSONObject json(byte[] bytes) throws ModelException {
        try {
            return bytes.length == 0 ? new JSONObject() : new JSONObject(new String(bytes, "UTF-8"));
        } catch (JSONException e) {
            throw new ModelException("err_io", "bad answer", e);
        } catch (IOException e) {
            throw new ModelException("err_io", e.getMessage(), e);
        }
    }

    /** Sends the request and returns the answer's body. */
    public byte[] request(String method, String path, Map<String, String> params, byte[] body) throws ModelException {
        try {
            return send(method, path, params, body);
        } catch (ModelException e) {
            if (!"401".equals(e.getCode())) {
                throw e;
            }
            log.debug(TAG, "%s %s: token refused, logging in again", method, path);
            try {
                authenticationManager.validateAuthToken();
                return send(method, path, params, body);
            } catch (ModelException again) {
                String code = again.getCode();
                if (!"401".equals(code) && !"err_login_failed".equals(code) && !"err_unauthorized".equals(code)) {
                    throw again;
                }
                throw new ModelException("err_cannot_login", again.getMessage(), again);
            }
        }
    }

    /** A connection to the path with the user's valid token; the caller sends it and calls {@link #check}. */
    public HttpURLConnection open(String method, String path, Map<String, String> params)
            throws ModelException, IOException {
        authenticationManager.validateAuthToken();
        String token = authenticationManager.getAuthToken();
        HttpURLConnection connection = (HttpURLConnection) new URL(url(path, params)).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        return connection;
    }

    /**
     * The answer's status: a 401 marks the token expired and throws ModelException(401), any other
     * status but 2xx ModelException(status).
     */
    public void check(HttpURLConnection connection, String method, String path) throws ModelException, IOException {
        int status = connection.getResponseCode();
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
            String token = authenticationManager.getAuthToken();
            if (token != null) {
                authenticationStorage.addExpiredAccessToken(token);
            }
            throw new ModelException(401, "token refused");
        }
        if (status < 200 || status >= 300) {
            throw new ModelException(status, method + " " + path + ": " + status);
        }
    }

    private byte[] send(String method, String path, Map<String, String> params, byte[] body) throws ModelException {
        HttpURLConnection connection = null;
        try {
            connection = open(method, path, params);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            check(connection, method, path);
            return read(connection.getInputStream());
        } catch (IOException e) {
            throw new ModelException("err_io", e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Opens the body of a GET for streaming (downloads); the caller closes the stream. */
    public InputStream openStream(String path, Map<String, String> params) throws ModelException {
        HttpURLConnection connection = null;
        try {
            connection = open("GET", path, params);
            check(connection, "GET", path);
            return connection.getInputStream();
        } catch (IOException e) {
            if (connection != null) {
                connection.disconnect();
            }
            throw new ModelException("err_io", e.getMessage(), e);
        } catch (ModelException e) {
            if (connection != null) {
                connection.disconnect();
            }
            throw e;
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
