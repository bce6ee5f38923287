package com.bridato.syncdrive.android.ui.nab.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.model.DataClass;
import com.bridato.syncdrive.android.ui.nab.util.UnitValuePair;

/**
 * The data classes of the sign-up step: one row each with its title, a checkbox (tagged with the
 * row's DataClass) and, once the scan has finished (showDetail), its size.
 */
public class SignUpFlowSelectDataClassesAdapter extends BaseAdapter {

    public DataClass[] data;
    public boolean showDetail;
    /** Rows take clicks only once the scan has finished. */
    public boolean isClickable;

    private final Activity activity;
    private final int layoutResourceId;
    private final CompoundButton.OnCheckedChangeListener listener;
    private final boolean wifiConnected;
    private final boolean showCheckbox;

    public SignUpFlowSelectDataClassesAdapter(Activity activity, int layoutResourceId, DataClass[] data,
            CompoundButton.OnCheckedChangeListener listener, boolean showDetail, boolean wifiConnected,
            boolean showCheckbox) {
        this.activity = activity;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        this.listener = listener;
        this.showDetail = showDetail;
        this.wifiConnected = wifiConnected;
        this.showCheckbox = showCheckbox;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.length;
    }

    @Override
    public DataClass getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return isClickable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(activity).inflate(layoutResourceId, parent, false);
        }
        DataClass dataClass = data[position];
        ((TextView) row.findViewById(R.id.txt_title)).setText(dataClass.title);
        CheckBox checkBox = (CheckBox) row.findViewById(R.id.data_class_checkbox);
        // The listener is detached while the state is set, so that binding does not count as a choice.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setTag(dataClass);
        checkBox.setChecked(dataClass.selected);
        checkBox.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
        checkBox.setEnabled(dataClass.enabled);
        checkBox.setOnCheckedChangeListener(listener);
        TextView size = (TextView) row.findViewById(R.id.txt_size);
        if (showDetail) {
            UnitValuePair pair = UnitValuePair.truncateSize(Math.round(dataClass.maxSize * 1024.0 * 1024.0));
            pair.setForceNoBytesOrKBytesZero(true);
            size.setText(dataClass.count > 0 && dataClass.maxSize == 0 ? String.valueOf(dataClass.count) : pair.toString());
            size.setVisibility(View.VISIBLE);
        } else {
            size.setVisibility(View.INVISIBLE);
        }
        return row;
    }
}
