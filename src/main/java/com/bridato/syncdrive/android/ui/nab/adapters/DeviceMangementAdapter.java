package com.bridato.syncdrive.android.ui.nab.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;

import java.util.List;

/** The account's devices: each name with its subtitle (the same position in the second list). */
public class DeviceMangementAdapter extends ArrayAdapter<String> {

    private final int layoutResourceId;
    private final List<String> subTitles;

    public DeviceMangementAdapter(Context context, int layoutResourceId, List<String> devices, List<String> subTitles) {
        super(context, layoutResourceId, devices);
        this.layoutResourceId = layoutResourceId;
        this.subTitles = subTitles;
    }

    /** Removes a device name, or, given a subtitle that is no device name, that subtitle. */
    @Override
    public void remove(String item) {
        if (getPosition(item) < 0 && subTitles.contains(item)) {
            subTitles.remove(item);
            notifyDataSetChanged();
        } else {
            super.remove(item);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        ((TextView) row.findViewById(R.id.device_name)).setText(getItem(position));
        ((TextView) row.findViewById(R.id.device_subtitle)).setText(position < subTitles.size() ? subTitles.get(position) : "");
        return row;
    }
}
