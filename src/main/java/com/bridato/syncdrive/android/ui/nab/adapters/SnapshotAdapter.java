package com.bridato.syncdrive.android.ui.nab.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.nab.util.ListItemInterface;

import java.util.List;

/** One section of a history day: each contact's name with its changes under it. */
public class SnapshotAdapter extends BaseAdapter {

    private final Context context;
    private final List<? extends ListItemInterface> items;

    public SnapshotAdapter(Context context, List<? extends ListItemInterface> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListItemInterface getItem(int position) {
        return items.get(position);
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
        ListItemInterface item = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getName());
        // The changes start with a line break; it is not shown.
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.getDetails().trim());
        return row;
    }
}
