package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-memory event list backed by CountlyDB. Every change is written back to the database, and all
 * access is guarded by this instance's lock.
 */
class EventQueue {

    public EventQueue(CountlyDB db) {
        this.db = db;
        this.events = this.db.getEvents();
    }

    /**
     * Returns size of events queue.
     * 
     * @return size of events queue.
     */
    public final int size() {
        synchronized (this) {
            return events.size();
        }
    }

    /**
     * Returns URL-encoded representation of events queue, empties events queue.
     * 
     * @return URL-encoded representation of events queue.
     */
    public final String events() {
        // Reading drains the queue both in memory and in the database, so the same events are
        // never returned twice.
        String result;
        synchronized (this) {
            JSONArray eventArray = new JSONArray();
            for (Event event : events) {
                JSONObject eventObj = new JSONObject();
                try {
                    eventObj.put("key", event.key);
                    eventObj.put("count", event.count);
                    eventObj.put("sum", event.sum);
                    eventObj.put("timestamp", event.timestamp);
                    if (event.segmentation != null) {
                        eventObj.put("segmentation", new JSONObject(event.segmentation));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                eventArray.put(eventObj);

            }
            result = eventArray.toString();
            events.clear();
            db.clearEvents();
        }
        try {
            // UTF-8 is always supported in Java, so the catch cannot leave the raw JSON in place.
            result = URLEncoder.encode(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return result;
    }

    /**
     * Records events with given key and segmentation to events queue.
     * 
     * @param key     String identifier of the event.
     * @param segmentation Map key-value pairs of segmentation.
     * @param count   count
     */
    public final void recordEvent(final String key, final Map<String, String> segmentation, final int count) {
        synchronized (this) {
            // if we already have stored such event,
            // lets increment counter
            for (int i = 0; i < this.events.size(); i++) {
                Event event = this.events.get(i);
                // Only events with identical key and non-null, equal segmentation are merged. An
                // event recorded with null segmentation always adds a new entry.
                if (event.key.equals(key) &&
                        (event.segmentation != null && event.segmentation.equals(segmentation))) {
                    event.count += count;
                    // The stored timestamp becomes the midpoint in seconds. For example, 1000
                    // stored and 1010 now gives 1005.
                    event.timestamp = (int) ((event.timestamp + System.currentTimeMillis() / 1000) / 2);
                    this.db.saveEvents(this.events);
                    return;
                }
            }
            Event event = new Event();
            event.key = key;
            event.segmentation = segmentation;
            event.count = count;
            event.timestamp = (int) (System.currentTimeMillis() / 1000);
            this.events.add(event);
            this.db.saveEvents(this.events);
        }
    }

    private CountlyDB db;
    private ArrayList<Event> events;
}
