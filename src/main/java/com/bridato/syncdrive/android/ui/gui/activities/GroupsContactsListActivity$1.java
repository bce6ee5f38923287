package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.ui.gui.widget.PageIndicator;

/** Rebuilds the picker's options menu when another page becomes current; each page has its own. */
class GroupsContactsListActivity$1 implements PageIndicator.OnTabChangedListener {
    final GroupsContactsListActivity activity;

    GroupsContactsListActivity$1(GroupsContactsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabChanged(int position) {
        activity.supportInvalidateOptionsMenu();
    }
}
