package com.minonia.p2p.containers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * One vCard as text, and its JSON form: each property name (lower case) maps to a list of
 * entries holding the value and the property's parameters, e.g. TEL;TYPE=CELL:123 gives
 * {"tel":[{"value":"123","type":"CELL"}]}. Folded lines are joined first.
 */
public class VCard {
    private final String text;

    public VCard(String text) {
        this.text = text;
    }

    public final JSONObject asJson() throws JSONException {
        JSONObject json = new JSONObject();
        String unfolded = text.replace("\r\n", "\n").replace("\n ", "").replace("\n\t", "");
        for (String line : unfolded.split("\n")) {
            int colon = line.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            String[] nameAndParams = line.substring(0, colon).split(";");
            String name = nameAndParams[0].toLowerCase(Locale.US);
            if (name.equals("begin") || name.equals("end")) {
                continue;
            }
            JSONObject entry = new JSONObject().put("value", line.substring(colon + 1));
            for (int i = 1; i < nameAndParams.length; i++) {
                String param = nameAndParams[i];
                int equals = param.indexOf('=');
                if (equals > 0) {
                    entry.put(param.substring(0, equals).toLowerCase(Locale.US), param.substring(equals + 1));
                } else {
                    entry.put("type", param);
                }
            }
            JSONArray entries = json.optJSONArray(name);
            if (entries == null) {
                entries = new JSONArray();
                json.put(name, entries);
            }
            entries.put(entry);
        }
        return json;
    }

    @Override
    public String toString() {
        return text;
    }
}
