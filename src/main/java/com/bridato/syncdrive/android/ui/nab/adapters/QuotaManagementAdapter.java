package com.bridato.syncdrive.android.ui.nab.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.model.DataPlan;

import java.util.List;

/**
 * The storage plans of the quota screen: name, size and price, the chosen one checked. A plan
 * smaller than the storage in use cannot be chosen and shows disabled.
 */
public class QuotaManagementAdapter extends ArrayAdapter<DataPlan> {

    private final int layoutResourceId;
    private long currentUsage;
    private long actualPlanSize;

    public QuotaManagementAdapter(Context context, int layoutResourceId, List<DataPlan> plans, long currentUsage,
            long actualPlanSize) {
        super(context, layoutResourceId, plans);
        this.layoutResourceId = layoutResourceId;
        this.currentUsage = currentUsage;
        this.actualPlanSize = actualPlanSize;
    }

    public void setActualUsage(long currentUsage) {
        this.currentUsage = currentUsage;
    }

    public void setActualPlanSize(long actualPlanSize) {
        this.actualPlanSize = actualPlanSize;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).size >= currentUsage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        DataPlan plan = getItem(position);
        boolean usable = isEnabled(position);
        TextView name = (TextView) row.findViewById(R.id.plan_name);
        name.setText(plan.getQuotaString() + (plan.size > actualPlanSize ? " \u2191" : " \u2193"));
        name.setEnabled(usable);
        TextView price = (TextView) row.findViewById(R.id.plan_price);
        price.setText(plan.price);
        price.setEnabled(usable);
        RadioButton radio = (RadioButton) row.findViewById(R.id.plan_selected);
        radio.setChecked(plan.selected);
        radio.setEnabled(usable);
        return row;
    }
}
