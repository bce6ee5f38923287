package com.bridato.syncdrive.android.ui.gui.activities;

import android.support.v4.app.Fragment;

/** One page of the contacts drop-down: its label, its adapter type tag, layout, menu and fragment. */
class ContactsActivity$FragmentParams {
    final ContactsActivity activity;
    final String label;
    final String headerTag;
    final byte adapterType;
    final byte layoutType;
    final int menuId;
    final Fragment fragment;

    ContactsActivity$FragmentParams(ContactsActivity activity, String label, String headerTag, byte adapterType,
            byte layoutType, int menuId, Fragment fragment) {
        this.activity = activity;
        this.label = label;
        this.headerTag = headerTag;
        this.adapterType = adapterType;
        this.layoutType = layoutType;
        this.menuId = menuId;
        this.fragment = fragment;
    }
}
