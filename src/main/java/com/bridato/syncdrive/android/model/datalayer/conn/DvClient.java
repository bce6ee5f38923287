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
 * POST   albums/{name}?token=..., POST playlists/{name}?token=...
 * GET    thumbnails/{token}/{w}x{h}           image bytes
 * GET    usage                                {"used":bytes, "total":bytes}
 * </pre>
 * A 401 marks the token expired; the call is made once more after a new login, and fails with
 * ModelException(401) when that does not help. Other errors give ModelException(status).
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
                builder.appendPath(segment);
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
            authenticationManager.validateAuthToken();
            return send(method, path, params, body);
        }
    }

    private byte[] send(String method, String path, Map<String, String> params, byte[] body) throws ModelException {
        authenticationManager.validateAuthToken();
        String token = authenticationManager.getAuthToken();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url(path, params)).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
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
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                if (token != null) {
                    authenticationStorage.addExpiredAccessToken(token);
                }
                throw new ModelException(401, "token refused");
            }
            if (status < 200 || status >= 300) {
                throw new ModelException(status, method + " " + path + ": " + status);
            }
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
        authenticationManager.validateAuthToken();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url(path, params)).openConnection();
            String token = authenticationManager.getAuthToken();
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                if (status == HttpURLConnection.HTTP_UNAUTHORIZED && token != null) {
                    authenticationStorage.addExpiredAccessToken(token);
                }
                connection.disconnect();
                throw new ModelException(status, "GET " + path + ": " + status);
            }
            return connection.getInputStream();
        } catch (IOException e) {
            throw new ModelException("err_io", e.getMessage(), e);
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
