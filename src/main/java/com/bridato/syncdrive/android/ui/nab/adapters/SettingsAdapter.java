/*
 * Shows settings rows as a title and subtitle, highlighting the selected row. The row's _id
 * chooses the subtitle: 0 joins the selected data-class titles, 1 gives the network preference, 2
 * the sync interval, 3 the stored email address, and 4 the buddy number set from outside.
 * Subtitles 1 to 3 are read from SettingsTable through the content resolver on every bind, so each
 * refresh shows current values. swapDataClass and setBuddyMobNo only store their values, so the
 * list must be refreshed before the change shows.
 */
package com.bridato.syncdrive.android.ui.nab.adapters;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torsavio.android.sync.provider.Settings.SettingsTable;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.model.DataClass;
import com.bridato.syncdrive.android.ui.nab.model.SettingsRow;
import com.minonia.util.Log;

/**
 * Adapter for settings.
 */
public class SettingsAdapter extends ArrayAdapter<SettingsRow> {

    private static final String TAG = "SettingsAdapter";

    private Context mContext;
    private ContentResolver resolver;
    private Log mLog;
    private Resources resources;

    private LayoutInflater inflater;
    private int layoutResourceId;

    /**
     * Read only when the row with _id 0 is bound.
     */
    private DataClass[] dataClasses_data;

    public String buddyMobNo;

    public SettingsAdapter(final Context context,
                           final Log log,
                           final int layoutResourceId,
                           final SettingsRow[] row,
                           final DataClass[] dataClasses) {

        super(context, layoutResourceId, row);
        this.mLog = log;
        this.layoutResourceId = layoutResourceId;
        this.inflater = ((Activity) context).getLayoutInflater();
        this.resources = context.getResources();

        this.resolver = context.getContentResolver();
        this.dataClasses_data = dataClasses;
        this.mContext = context;
    }

    public void swapDataClass(final DataClass[] dataClasses) {
        dataClasses_data = dataClasses;
    }

    @Override
    public View getView(final int position,
                        final View row,
                        final ViewGroup parent) {

        SettingsAdapter$SettingsRowHolder holder = null;
        View rowView = row;

        // The row is inflated once, and its holder is kept in the tag for later recycling.
        if (rowView == null) {

            rowView = inflater.inflate(layoutResourceId, parent, false);

            holder = new SettingsAdapter$SettingsRowHolder();
            holder.txtTitle = (TextView) rowView.findViewById(R.id.txt_title);
            holder.txtSubTitle = (TextView) rowView.findViewById(R.id.txt_subtitle);

            rowView.setTag(holder);
        } else {

            holder = (SettingsAdapter$SettingsRowHolder) rowView.getTag();
        }

        final SettingsRow settingsRow = getItem(position);
        holder.txtTitle.setText(settingsRow.title);

        // Both branches set a background, so a recycled row does not keep the highlight of an
        // earlier row.
        if (settingsRow.selected) {
            rowView.setBackgroundResource(R.drawable.settings_row_selected);
        } else {
            rowView.setBackgroundResource(R.drawable.settings_row_background);
        }

        String subTitle = null;

        // Any other _id leaves the subtitle null, which clears the text view.
        switch (settingsRow._id) {

        case 0: {
            subTitle = generateDataClassesSubTitle();
            break;
        }
        case 1: {
            subTitle = generateNetworkSubTitle();
            break;
        }
        case 2: {
            subTitle = generateIntervalSubTitle();
            break;
        }
        case 3: {
            subTitle = generateEmailSubTitle();
            break;
        }
        case 4: {
            subTitle = buddyMobNo;
            break;
        }
        }

        holder.txtSubTitle.setText(subTitle);

        return rowView;
    }

    /**
     * Title fields are string resource ids. Example: selected entries titled Contacts and Photos
     * give "Contacts, Photos"; with none selected the result is "".
     */
    private String generateDataClassesSubTitle() {

        final StringBuilder builder = new StringBuilder();

        for (int i = 0; i < dataClasses_data.length; i++) {

            if (dataClasses_data[i].selected) {

                // The separator goes only before the second and later names.
                if (builder.length() > 0 && i < dataClasses_data.length) {
                    builder.append(", ");
                }
                builder.append(resources.getString(dataClasses_data[i].title));
            }
        }
        return builder.toString();
    }

    private String generateEmailSubTitle() {
        return SettingsTable.getStringSetting(resolver, "email.address");
    }

    private String generateNetworkSubTitle() {

        String subTitle;
        // Only a stored value of 1 shows the Wi-Fi label; a missing setting or any other value
        // shows the all-networks label.
        final Integer useWifiPref = SettingsTable.getIntSetting(resolver, "is.wifi.on");

        if (useWifiPref != null && useWifiPref == 1) {
            subTitle = resources.getString(R.string.settings_network_wifi);
        } else {
            subTitle = resources.getString(R.string.settings_network_all);
        }
        return subTitle;
    }

    private String generateIntervalSubTitle() {

        String subTitle;
        // A missing setting becomes -1, which falls to the default hourly label.
        Integer interval = SettingsTable.getIntSetting(resolver, "sync.interval.seconds");

        if (interval == null) {
            interval = -1;

        }
        mLog.e(TAG, "interval = " + interval);

        // Example: 86400 shows the daily label, -86400 the never label, and 3600 or an unlisted
        // value like 7200 the hourly label.
        switch (interval) {

        case -86400: {
            subTitle = resources.getString(R.string.settings_interval_never);
            break;
        }
        case 3600: {
            subTitle = resources.getString(R.string.settings_interval_hour);
            break;
        }
        case 86400: {
            subTitle = resources.getString(R.string.settings_interval_day);
            break;
        }
        default: {
            subTitle = resources.getString(R.string.settings_interval_hour);
            break;
        }
        }
        return subTitle;
    }

    /**
     * Used only when the row with _id 4 is bound.
     */
    public void setBuddyMobNo(final String buddyMobNo) {
        this.buddyMobNo = buddyMobNo;
    }
}
