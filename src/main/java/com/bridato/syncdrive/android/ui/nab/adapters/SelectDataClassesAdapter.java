/*
 * Binds an array of DataClass entries to list rows, each with a title, an optional size, a
 * checkbox, an optional Google-contacts image and source text, and an optional instant-upload
 * switch. getView inflates a row once and keeps its views in a holder stored as the row tag. It
 * then resets every changing property on each call, because a recycled row still carries the
 * previous item's state. The contacts and Google-contacts entries are linked: getView and
 * isEnabled both scan the whole array so the Google-contacts row stays usable only while the
 * contacts entry is selected.
 */
package com.bridato.syncdrive.android.ui.nab.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.nab.Util.NabUtil;
import com.bridato.syncdrive.android.model.nab.model.SignUpObject;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.nab.BaseProvisioningActivity;
import com.bridato.syncdrive.android.ui.nab.model.DataClass;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.bridato.syncdrive.android.ui.nab.util.UnitValuePair;

public class SelectDataClassesAdapter extends ArrayAdapter<DataClass> {

    /**
     * Package-visible, like listener, signUpObject and mActivityLauncher, so the Google-image
     * click handler can read it. The constructor casts it to Activity to obtain the inflater, so
     * it must be an Activity.
     */
    Context context;
    final DataClass[] data;
    /**
     * Attached only to the checkboxes of enabled rows. The Google-image click handler also casts
     * it to SettingsDataclassesDialog in order to dismiss it.
     */
    final CompoundButton.OnCheckedChangeListener listener;
    private final int layoutResourceId;

    private final LayoutInflater inflater;
    private final Resources resources;
    /**
     * When true, rows get neither the icon nor the size text.
     */
    private final boolean isPopup;
    /**
     * When false, the size text is hidden at inflation.
     */
    private final boolean manageCloud;
    /**
     * Chooses black or white titles. The enabled/disabled step in getView applies the same choice
     * again on every bind.
     */
    private final boolean lightBackground;

    SignUpObject signUpObject;
    ActivityLauncher mActivityLauncher;
    private final BaseActivityUtils baseActivityUtils;
    private final NabUtil nabUtil;
    private final AuthenticationStorage mAuthenticationStorage;

    private SelectDataClassesAdapter$InstantPhotoUploadListener mInstantPhotoUploadListener;

    public SelectDataClassesAdapter(final Context context,
                                    final BaseActivityUtils baseActivityUtils,
                                    final NabUtil nabUtil,
                                    final int layoutResourceId,
                                    final DataClass[] data,
                                    final CompoundButton.OnCheckedChangeListener listener,
                                    final boolean isPopup,
                                    final boolean manageCloud,
                                    final boolean lightBackground,
                                    final ActivityLauncher activityLauncher,
                                    final SignUpObject signUpObject,
                                    final AuthenticationStorage authenticationStorage) {

        super(context, layoutResourceId, data);

        this.baseActivityUtils = baseActivityUtils;
        this.nabUtil = nabUtil;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        this.listener = listener;

        this.inflater = ((Activity) context).getLayoutInflater();
        this.resources = context.getResources();
        this.isPopup = isPopup;
        this.manageCloud = manageCloud;
        this.lightBackground = lightBackground;
        this.context = context;
        this.mActivityLauncher = activityLauncher;
        this.signUpObject = signUpObject;
        this.mAuthenticationStorage = authenticationStorage;

        // A single listener instance shared by the instant-upload switch of every photos row.
        this.mInstantPhotoUploadListener = new SelectDataClassesAdapter$InstantPhotoUploadListener(this, (byte) 0);
    }

    @Override
    public View getView(final int position,
                        final View row,
                        final ViewGroup parent) {

        View rowView = row;
        SelectDataClassesAdapter$DataClasseHolder holder = null;

        // This branch runs only when a row is first inflated. A recycled row keeps the size
        // visibility set when it was first built.
        if (rowView == null) {

            rowView = inflater.inflate(layoutResourceId, parent, false);

            holder = new SelectDataClassesAdapter$DataClasseHolder();

            holder.txtTitle = (TextView) rowView.findViewById(R.id.txt_title);

            if (lightBackground) {

                holder.txtTitle.setTextColor(Color.BLACK);
            } else {

                holder.txtTitle.setTextColor(Color.WHITE);
            }

            holder.txtSize = (TextView) rowView.findViewById(R.id.txt_size);

            if (!manageCloud) {

                holder.txtSize.setVisibility(View.GONE);
            }

            holder.cbxSelected = (CheckBox) rowView.findViewById(R.id.cbx_selected);
            holder.googleImag = (ImageView) rowView.findViewById(R.id.google_image);
            holder.txtContactSources = (TextView) rowView.findViewById(R.id.txt_contact_sources);

            // Storing the holder as the tag lets a recycled row skip the findViewById lookups.
            rowView.setTag(holder);
        } else {

            holder = (SelectDataClassesAdapter$DataClasseHolder) rowView.getTag();
        }

        // A disabled row loses its listener before the setChecked call further down. That way the
        // restored checked state does not reach the listener. An enabled row gets setEnabled(true)
        // further down, not here.
        if (data[position].enabled) {
            holder.txtTitle.setTextColor(lightBackground ? Color.BLACK : Color.WHITE);
            holder.cbxSelected.setClickable(true);
            holder.cbxSelected.setOnCheckedChangeListener(listener);
        } else {
            holder.cbxSelected.setOnCheckedChangeListener(null);
            holder.txtTitle.setTextColor(context.getResources().getColor(R.color.disabled_text));
            holder.cbxSelected.setClickable(false);
            holder.cbxSelected.setEnabled(false);
        }

        // The image and source text are shown only for the contacts.sync entry, only when a Google
        // account exists and only when show_google_contacts is true. If that flag is false, they
        // keep the visibility the layout or an earlier binding gave them.
        if ("contacts.sync".equals(data[position].type) && mAuthenticationStorage.hasGoogleAccount()) {

            // The surrounding layout may not exist in every row layout, hence the null check
            // below.
            View ll = rowView.findViewById(R.id.google_contacts_layout);

            if (context.getResources().getBoolean(R.bool.show_google_contacts)) {

                if (ll != null) {
                    ll.setVisibility(View.VISIBLE);
                }

                holder.googleImag.setVisibility(View.VISIBLE);
                holder.txtContactSources.setVisibility(View.VISIBLE);
            }
        } else {
            holder.googleImag.setVisibility(View.GONE);
            holder.txtContactSources.setVisibility(View.GONE);

        }

        // Each bind attaches a new handler, replacing the one from the row's previous binding.
        holder.googleImag.setOnClickListener(new SelectDataClassesAdapter$1(this));

        // The switch exists only in some row layouts.
        CompoundButton instantUploadSwitch = (CompoundButton) rowView.findViewById(R.id.instant_upload_switch);
        if (instantUploadSwitch != null) {

            // An instantUpload value of -1 hides the switch. A value of 0 shows it unchecked, and
            // any other value shows it checked. The switch is enabled only while the data class is
            // selected; for example, instantUpload 1 with selected false gives a checked but
            // greyed switch.
            if (context.getResources().getBoolean(R.bool.feature_instant_upload) && data[position].instantUpload != -1) {
                instantUploadSwitch.setVisibility(View.VISIBLE);

                if ("photos.sync".equals(data[position].type)) {
                    instantUploadSwitch.setOnCheckedChangeListener(mInstantPhotoUploadListener);
                    instantUploadSwitch.setText(R.string.instant_photo_upload);
                } else {
                    // Clearing the listener before setChecked stops a switch recycled from a
                    // photos row from reporting this row's state as a photo-upload change.
                    instantUploadSwitch.setOnCheckedChangeListener(null);
                }

                if (data[position].instantUpload == 0) {
                    instantUploadSwitch.setChecked(false);
                } else {
                    instantUploadSwitch.setChecked(true);
                }

                if (data[position].selected) {
                    instantUploadSwitch.setEnabled(true);
                } else {
                    instantUploadSwitch.setEnabled(false);
                }

            } else {
                instantUploadSwitch.setVisibility(View.GONE);
            }
        }

        DataClass dataClass = data[position];

        holder.txtTitle.setText(dataClass.title);
        holder.cbxSelected.setTag(data[position]);
        // On an enabled row this can fire the listener attached above if the recycled checkbox
        // held a different state.
        holder.cbxSelected.setChecked(dataClass.selected);
        // This resets the checkbox to its data class's enabled flag on every bind. The branches
        // below may disable it again.
        holder.cbxSelected.setEnabled(dataClass.enabled);

        // During provisioning, unless keep_contacts_selected is set, the contacts row is shown
        // unchecked when there is no Google account and BaseProvisioningActivity.contactsSelected
        // is false. Only the view changes; dataClass.selected stays as it was.
        if ("contacts.sync".equals(dataClass.type) && baseActivityUtils.isProvisioning() && !context.getResources().getBoolean(R.bool.keep_contacts_selected)) {
            if (!(mAuthenticationStorage.hasGoogleAccount()) && !BaseProvisioningActivity.contactsSelected) {
                holder.cbxSelected.setChecked(false);
            }

        } else if ("google.contacts.sync".equals(dataClass.type)) {
            // The Google-contacts checkbox follows the contacts.sync entry's selected flag. If
            // there is no such entry, it keeps the enabled state set above.
            for (final DataClass company : data) {
                if ("contacts.sync".equals(company.type)) {
                    holder.cbxSelected.setEnabled(company.selected);
                }
            }
        }
        if (!isPopup) {
            // dataClass.icon is a drawable resource drawn to the left of the title.
            holder.txtTitle.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(dataClass.icon), null, null, null);
            // The size is scaled by 1024 twice and rounded before truncation. For example, 1.5
            // becomes 1572864.
            final UnitValuePair pair = UnitValuePair.truncateSize(Math.round(dataClass.size * 1024.0 * 1024.0));
            pair.setForceNoDecimals(true);
            // for data classes always show 0 kB instead of 0 bytes
            pair.setForceNoBytesOrKBytesZero(true);
            holder.txtSize.setText(pair.toString());
        }

        return rowView;
    }

    @Override
    public boolean isEnabled(int position) {
        DataClass dataClass = data[position];
        if ("google.contacts.sync".equals(dataClass.type)) {
            for (final DataClass company : data) {
                if ("contacts.sync".equals(company.type) && !company.selected) {
                    return false;
                }
            }
        }
        return dataClass.enabled;
    }
}
