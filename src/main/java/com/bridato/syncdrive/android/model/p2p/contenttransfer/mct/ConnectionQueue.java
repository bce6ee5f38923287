package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct;

import android.content.Context;
import android.os.Build;

import com.minonia.mct.sdk.reporting.countly.openudid.OpenUDID_manager;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Sends Countly's session and event requests to "serverUrl/i" one after another on a background
 * thread. A request is kept in CountlyDB until the server answered it, so none is lost; each goes
 * out with the device's OpenUDID, once the sync that Countly.init started has settled it.
 */
class ConnectionQueue {
    static final String logTag = "Countly";
    private final Log log;
    private CountlyDB db;
    private Thread thread;
    private String appKey;
    private Context context;
    private String serverUrl;

    ConnectionQueue(Log log) {
        this.log = log;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setDatabase(CountlyDB db) {
        this.db = db;
    }

    private String prefix() {
        return "app_key=" + appKey + "&timestamp=" + (System.currentTimeMillis() / 1000L);
    }

    public void beginSession() {
        String metrics = "{\"_os\":\"Android\",\"_os_version\":\"" + Build.VERSION.RELEASE + "\",\"_device\":\""
                + Build.MODEL + "\"}";
        db.offerConnection(prefix() + "&sdk_version=2.0&begin_session=1&metrics=" + encode(metrics));
        tick();
    }

    public void updateSession(int duration) {
        db.offerConnection(prefix() + "&session_duration=" + duration);
        tick();
    }

    public void endSession(int duration) {
        db.offerConnection(prefix() + "&end_session=1&session_duration=" + duration);
        tick();
    }

    /** events is the URL-encoded JSON array that EventQueue.events() gives. */
    public void sendEvents(String events) {
        db.offerConnection(prefix() + "&events=" + events);
        tick();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private synchronized void tick() {
        if (thread != null && thread.isAlive()) {
            return;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    ArrayList<String> connections = db.getConnections();
                    if (connections.isEmpty()) {
                        break;
                    }
                    String data = connections.get(0);
                    String deviceId = OpenUDID_manager.getOpenUDID();
                    try {
                        if (deviceId == null) {
                            Thread.sleep(100);
                            continue;
                        }
                        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "/i?" + data
                                + "&device_id=" + encode(deviceId)).openConnection();
                        connection.setConnectTimeout(20000);
                        connection.setReadTimeout(20000);
                        int code = connection.getResponseCode();
                        InputStream input = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                        if (input != null) {
                            input.close();
                        }
                        connection.disconnect();
                        if (code >= 500) {
                            log.warn(logTag, "Countly server answered " + code);
                            break;
                        }
                        db.removeConnection(data);
                        log.debug(logTag, "ok -> " + data);
                    } catch (IOException e) {
                        log.warn(logTag, "error -> " + data);
                        break;
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        });
        thread.start();
    }
}
