/*
 * Turns each phone number entry of a list into a spinner row showing the number and a verification
 * icon, and hides the icon for unverified numbers. The closed spinner and its drop-down both go
 * through one inflation method, so they render alike. The adapter keeps the caller's list itself
 * in a field, so changes the owning screen makes to that list appear after notifyDataSetChanged.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.model.AccountMdn;

import java.util.ArrayList;

public class ProfileInformation$BuddyPhoneAdapter extends ArrayAdapter {
    private Activity activity;
    private ArrayList<AccountMdn> accountMdns;
    LayoutInflater layoutInflater;
    final ProfileInformation profileInformation;

    public ProfileInformation$BuddyPhoneAdapter(ProfileInformation profileInformation, Activity activity,
            int textViewResourceId, ArrayList accountMdns) {
        super(activity, 17367048, accountMdns);
        this.profileInformation = profileInformation;
        this.activity = activity;
        this.accountMdns = accountMdns;
        this.layoutInflater = (LayoutInflater) activity.getSystemService("layout_inflater");
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return inflateItemView(position, parent);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return inflateItemView(position, parent);
    }

    private View inflateItemView(int position, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is never reused, so no state from
        // an earlier row carries over.
        View row = this.layoutInflater.inflate(R.layout.buddy_phone_item, parent, false);
        TextView mdnTextView = (TextView) row.findViewById(R.id.mdn_text);
        ImageView verificationStatus = (ImageView) row.findViewById(R.id.verification_icon);
        // position must lie within the shared list; ArrayList.get throws IndexOutOfBoundsException
        // otherwise.
        AccountMdn accountMdn = this.accountMdns.get(position);
        verificationStatus.setVisibility(View.VISIBLE);
        mdnTextView.setText(accountMdn.getMdn());
        if (accountMdn.isVerified()) {
            verificationStatus.setImageResource(R.drawable.verified_icon);
        } else {
            verificationStatus.setVisibility(View.GONE);
        }
        return row;
    }
}
