package com.bridato.syncdrive.android.ui.gui.activities;

/** One page of the contacts and groups picker: its title, adapter type, layout and menu. */
class GroupsContactsListActivity$FragmentParams {
    final GroupsContactsListActivity activity;
    final String title;
    final String type;
    final byte adapterType;
    final byte layoutType;
    final int menuId;

    GroupsContactsListActivity$FragmentParams(GroupsContactsListActivity activity, String title, String type,
            byte adapterType, byte layoutType, int menuId) {
        this.activity = activity;
        this.title = title;
        this.type = type;
        this.adapterType = adapterType;
        this.layoutType = layoutType;
        this.menuId = menuId;
    }
}
