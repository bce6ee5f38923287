package com.bridato.syncdrive.android.model.tv;

import android.net.Uri;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.auth.AuthenticationManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Whether the app's TV session is connected; one state for the whole app. The session is one of
 * the TV service (tv.url): connecting pairs the TV that shows a code with the user's cloud,
 * disconnecting ends the session there.
 */
@Singleton
public class TVSessionState {

    private static final String TAG = "TVSessionState";

    private final ApiConfigManager apiConfigManager;
    private final AuthenticationManager authenticationManager;
    private final Log log;
    private boolean connected;
    /** The address of the TV service's session while connected. */
    private String session;

    @Inject
    public TVSessionState(ApiConfigManager apiConfigManager, AuthenticationManager authenticationManager, Log log) {
        this.apiConfigManager = apiConfigManager;
        this.authenticationManager = authenticationManager;
        this.log = log;
    }

    /**
     * Pairs the TV that shows the code with the user's cloud: POST {tv.url}/sessions?code=.. with
     * the user's token. True when the TV service accepted it; it answers the session's address.
     * Calls the network: not on the main thread.
     */
    public boolean connect(String code) {
        try {
            authenticationManager.validateAuthToken();
            String url = Uri.parse(apiConfigManager.getTvUrl()).buildUpon().appendPath("sessions")
                    .appendQueryParameter("code", code).build().toString();
            HttpURLConnection connection = open("POST", url);
            int status;
            String location;
            try {
                status = connection.getResponseCode();
                location = connection.getHeaderField("Location");
            } finally {
                connection.disconnect();
            }
            if (status != HttpURLConnection.HTTP_CREATED) {
                log.d(TAG, "TV code refused: %d", status);
                return false;
            }
            synchronized (this) {
                session = location;
                connected = true;
            }
            return true;
        } catch (ModelException e) {
            log.w(TAG, "not connected to the TV: %s", e.getCode());
        } catch (IOException e) {
            log.w(TAG, "not connected to the TV: %s", e.getMessage());
        }
        return false;
    }

    private HttpURLConnection open(String method, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.setRequestProperty("Authorization", "Bearer " + authenticationManager.getAuthToken());
        return connection;
    }

    /** Disconnecting ends the TV service's session, in the background. */
    public synchronized void setConnected(boolean connected) {
        this.connected = connected;
        final String ended = connected ? null : session;
        if (ended != null) {
            session = null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpURLConnection connection = open("DELETE", ended);
                        try {
                            log.d(TAG, "TV session ended: %d", connection.getResponseCode());
                        } finally {
                            connection.disconnect();
                        }
                    } catch (IOException e) {
                        log.w(TAG, "TV session not ended: %s", e.getMessage());
                    }
                }
            }, TAG).start();
        }
    }

    public synchronized boolean isConnected() {
        return connected;
    }
}
