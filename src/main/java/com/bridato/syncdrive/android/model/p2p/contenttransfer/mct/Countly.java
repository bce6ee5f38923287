/*
 * A single instance tracks session time and batches events into the connection queue. Every 60
 * seconds, while a session is active, a timer adds the elapsed wall time to pendingSeconds,
 * reports the whole seconds, keeps the fraction, and flushes any queued events. init creates the
 * event queue and gives the connection queue its context, key, URL and database, so it must run
 * before beginSession or recordEvent are used. Nested beginSession calls are counted, and only the
 * first one starts the session.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct;

import android.content.Context;

import com.minonia.mct.sdk.reporting.countly.openudid.OpenUDID_manager;
import com.minonia.util.Log;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Countly {
    /**
     * Created on the first getInstance call; later calls return the same instance and ignore their
     * log argument.
     */
    private static Countly instance = null;
    private Log log;
    private Timer timer;
    private CountlyDB db;

    public static Countly getInstance(Log log) {
        if (instance == null) {
            instance = new Countly(log);
        }

        return instance;
    }

    /**
     * Counts beginSession calls; only the step from 0 to 1 starts the session.
     */
    private int sessionCount;
    boolean active;
    double lastTimestamp;
    double pendingSeconds;
    ConnectionQueue connectionQueue;
    EventQueue eventQueue;

    private Countly(Log log) {
        this.log = log;
        connectionQueue = new ConnectionQueue(this.log);

        // SENDS DATA EVERY MINUTE FOR ACTIVE SESSION
        timer = new Timer();
        // The timer thread first runs 60 seconds after construction and then every 60 seconds,
        // reading active, lastTimestamp and pendingSeconds, which the caller's thread also sets.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (active) {
                    double now = System.currentTimeMillis() / 1000.0;
                    pendingSeconds += now - lastTimestamp;
                    lastTimestamp = now;

                    // The fraction is carried over: pending 0.4 plus 60.3 elapsed gives 60.7, so
                    // 60 is reported and 0.7 is kept.
                    int wholeSeconds = (int) pendingSeconds;
                    connectionQueue.updateSession(wholeSeconds);
                    pendingSeconds -= wholeSeconds;

                    if (eventQueue.size() > 0) {
                        connectionQueue.sendEvents(eventQueue.events());
                    }
                }
            }
        }, 60000, 60000);

        active = false;
        pendingSeconds = 0;
        sessionCount = 0;
    }

    public final void init(Context context, String appKey, String serverUrl) {
        OpenUDID_manager.sync(context, log);
        db = new CountlyDB(context, log);
        connectionQueue.setContext(context);
        connectionQueue.setAppKey(appKey);
        connectionQueue.setServerUrl(serverUrl);
        connectionQueue.setDatabase(db);
        eventQueue = new EventQueue(db);
    }

    public final void beginSession() {
        sessionCount++;
        if (sessionCount == 1) {
            lastTimestamp = System.currentTimeMillis() / 1000.0;
            connectionQueue.beginSession();
            active = true;
        }
    }

    /**
     * Besides the timer's flush, queued events are sent as soon as 10 or more are waiting.
     */
    public final void recordEvent(String key, Map<String, String> segmentation, int count) {
        eventQueue.recordEvent(key, segmentation, 1);
        if (eventQueue.size() >= 10)
            connectionQueue.sendEvents(eventQueue.events());
    }
}
