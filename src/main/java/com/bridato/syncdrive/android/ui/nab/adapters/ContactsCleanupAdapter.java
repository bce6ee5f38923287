package com.bridato.syncdrive.android.ui.nab.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.util.Log;

import java.util.HashMap;
import java.util.List;

/**
 * The result of a contacts clean-up: one row per group of duplicates, with the merged contact's
 * name ("merged-contact" entry) and how many contacts were merged into it.
 */
public class ContactsCleanupAdapter extends BaseAdapter {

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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        String name = "";
        int merged = 0;
        for (HashMap<String, Object> contact : getItem(position)) {
            if ("merged-contact".equals(contact.get("type"))) {
                name = (value(contact, "first-name") + " " + value(contact, "last-name")).trim();
            } else {
                merged++;
            }
        }
        ((TextView) row.findViewById(android.R.id.text1)).setText(name);
        ((TextView) row.findViewById(android.R.id.text2)).setText(
                context.getString(R.string.cleanup_merged_count, merged));
        return row;
    }

    private static String value(HashMap<String, Object> contact, String key) {
        Object value = contact.get(key);
        return value == null ? "" : value.toString();
    }
}
