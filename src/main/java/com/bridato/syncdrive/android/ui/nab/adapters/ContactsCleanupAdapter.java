package com.bridato.syncdrive.android.ui.nab.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.util.Log;

import java.util.HashMap;
import java.util.List;

/**
 * The result of a contacts clean-up: one row per group of duplicates, with the merged contact's
 * name ("merged-contact" entry) and how many contacts were merged into it.
 */
public class ContactsCleanupAdapter extends TwoLineAdapter {

    private final Context context;
    private final Log log;
    private final ApiConfigManager apiConfigManager;
    private final List<List<HashMap<String, Object>>> groups;

    @SuppressWarnings("unchecked")
    public ContactsCleanupAdapter(Context context, Log log, ApiConfigManager apiConfigManager, List groups) {
        this.context = context;
        this.log = log;
        this.apiConfigManager = apiConfigManager;
        this.groups = groups;
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public List<HashMap<String, Object>> getItem(int position) {
        return groups.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String name = "";
        int merged = 0;
        for (HashMap<String, Object> contact : getItem(position)) {
            if ("merged-contact".equals(contact.get("type"))) {
                name = (value(contact, "first-name") + " " + value(contact, "last-name")).trim();
            } else {
                merged++;
            }
        }
        return row(context, convertView, parent, name, context.getString(R.string.cleanup_merged_count, merged));
    }

    private static String value(HashMap<String, Object> contact, String key) {
        Object value = contact.get(key);
        return value == null ? "" : value.toString();
    }
}
