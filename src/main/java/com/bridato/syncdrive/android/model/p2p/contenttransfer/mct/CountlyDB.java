package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct;

import android.content.Context;
import android.content.SharedPreferences;

import com.minonia.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Keeps Countly's pending requests and events across restarts, in shared preferences.
 */
class CountlyDB {
    static final String PREFS = "COUNTLY_STORE";
    private final SharedPreferences preferences;
    private final Log log;

    public CountlyDB(Context context, Log log) {
        this.preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.log = log;
    }

    public synchronized ArrayList<String> getConnections() {
        ArrayList<String> connections = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(preferences.getString("CONNECTIONS", "[]"));
            for (int i = 0; i < array.length(); i++) {
                connections.add(array.getString(i));
            }
        } catch (JSONException e) {
            log.error("CountlyDB", "getConnections", e);
        }
        return connections;
    }

    public synchronized void offerConnection(String data) {
        ArrayList<String> connections = getConnections();
        connections.add(data);
        preferences.edit().putString("CONNECTIONS", new JSONArray(connections).toString()).commit();
    }

    public synchronized void removeConnection(String data) {
        ArrayList<String> connections = getConnections();
        connections.remove(data);
        preferences.edit().putString("CONNECTIONS", new JSONArray(connections).toString()).commit();
    }

    public synchronized ArrayList<Event> getEvents() {
        ArrayList<Event> events = new ArrayList<Event>();
        try {
            JSONArray array = new JSONArray(preferences.getString("EVENTS", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                Event event = new Event();
                event.key = json.getString("key");
                event.count = json.getInt("count");
                event.sum = json.optDouble("sum", 0);
                event.timestamp = json.getInt("timestamp");
                JSONObject segmentation = json.optJSONObject("segmentation");
                if (segmentation != null) {
                    event.segmentation = new HashMap<String, String>();
                    for (Iterator<String> keys = segmentation.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        event.segmentation.put(key, segmentation.getString(key));
                    }
                }
                events.add(event);
            }
        } catch (JSONException e) {
            log.error("CountlyDB", "getEvents", e);
        }
        return events;
    }

    public synchronized void saveEvents(ArrayList<Event> events) {
        JSONArray array = new JSONArray();
        try {
            for (Event event : events) {
                JSONObject json = new JSONObject().put("key", event.key).put("count", event.count)
                        .put("sum", event.sum).put("timestamp", event.timestamp);
                if (event.segmentation != null) {
                    json.put("segmentation", new JSONObject(event.segmentation));
                }
                array.put(json);
            }
        } catch (JSONException e) {
            log.error("CountlyDB", "saveEvents", e);
        }
        preferences.edit().putString("EVENTS", array.toString()).commit();
    }

    public synchronized void clearEvents() {
        preferences.edit().putString("EVENTS", "[]").commit();
    }
}
