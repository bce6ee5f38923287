package com.minonia.p2p.containers.datacollector;

import com.minonia.p2p.helpers.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The application on a side and the times of its transfer. The times are kept as text in the
 * properties (transfer_start, transfer_end, restore_start, restore_end, see Utils.formatDate);
 * the start and end dates of the table come from them.
 */
public class Application extends Base {
    private static final long serialVersionUID = 1L;
    public static final DcColumnInfo[] COLUMNS = columns("version", "text", "start_date", "date", "end_date", "date");
    private final Map<String, String> properties = new LinkedHashMap<String, String>();

    public final Map<String, String> getProperties() {
        return properties;
    }

    public final void setVersion(String version) {
        set("version", version);
    }

    public final void setStartDate(Date date) {
        properties.put("transfer_start", Utils.formatDate(date));
        set("start_date", Utils.formatDate(date));
    }

    public final void setEndDate(Date date) {
        properties.put("transfer_end", Utils.formatDate(date));
        set("end_date", Utils.formatDate(date));
    }

    @Override
    synchronized JSONObject toJson() throws JSONException {
        return super.toJson().put("properties", new JSONObject(properties));
    }

    @Override
    synchronized void readJson(JSONObject json) throws JSONException {
        JSONObject saved = (JSONObject) json.remove("properties");
        super.readJson(json);
        if (saved != null) {
            for (Iterator<String> keys = saved.keys(); keys.hasNext(); ) {
                String key = keys.next();
                properties.put(key, saved.getString(key));
            }
        }
    }
}
