package com.bridato.syncdrive.android.ui.nab.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** A list of the platform's two-line rows (ContactHistoryAdapter, ContactsCleanupAdapter). */
abstract class TwoLineAdapter extends BaseAdapter {

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The row, convertView when there is one, showing these two lines. */
    protected View row(Context context, View convertView, ViewGroup parent, CharSequence first, CharSequence second) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ((TextView) row.findViewById(android.R.id.text1)).setText(first);
        ((TextView) row.findViewById(android.R.id.text2)).setText(second);
        return row;
    }
}
