package com.minonia.p2p.containers.datacollector;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One record of a data collection table: its values by column name. Every table starts with the
 * transfer id and the role (source or target) that join the rows of one transfer.
 */
public class Base implements Serializable, IDataCollectionConstants {
    private static final long serialVersionUID = 1L;
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    /** The columns of a table: transfer id and role, then the given name and type pairs. */
    static DcColumnInfo[] columns(String... namesAndTypes) {
        DcColumnInfo[] columns = new DcColumnInfo[2 + namesAndTypes.length / 2];
        columns[0] = new DcColumnInfo(TRANSFER_ID, "text");
        columns[1] = new DcColumnInfo(ROLE, "text");
        for (int i = 0; i < namesAndTypes.length; i += 2) {
            columns[2 + i / 2] = new DcColumnInfo(namesAndTypes[i], namesAndTypes[i + 1]);
        }
        return columns;
    }

    final synchronized Object get(String column) {
        return values.get(column);
    }

    final synchronized void set(String column, Object value) {
        values.put(column, value);
    }

    final long getLong(String column) {
        Object value = get(column);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    final synchronized void clearValues() {
        values.clear();
    }

    synchronized JSONObject toJson() throws JSONException {
        return new JSONObject(values);
    }

    synchronized void readJson(JSONObject json) throws JSONException {
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            values.put(key, json.get(key));
        }
    }

    @Override
    public synchronized String toString() {
        return getClass().getSimpleName() + values;
    }
}
