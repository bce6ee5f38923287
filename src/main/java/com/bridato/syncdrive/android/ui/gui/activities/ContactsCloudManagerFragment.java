package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.fragments.AbsContactsFragment;
import com.bridato.syncdrive.android.ui.nab.fragments.ContactListFragmentCursor;
import com.bridato.syncdrive.android.ui.nab.fragments.GroupListFragmentCursor;

/**
 * One page of the cloud contacts pager: shows the list that its "adapter_type" names, the groups
 * (GROUPS) or a contact list (CONTACTS, BUDDIES, FAVORITES), with the page's arguments, and tells
 * the pager about its selection mode. The list's options menu is the page's: the action bar asks
 * the pager's pages, not their lists, for it.
 */
public class ContactsCloudManagerFragment extends SherlockFragment {

    private AbsContactsFragment list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getActivity());
        frame.setId(R.id.contacts_page_container);
        return frame;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Fragment existing = getChildFragmentManager().findFragmentById(R.id.contacts_page_container);
        if (existing instanceof AbsContactsFragment) {
            list = (AbsContactsFragment) existing;
        } else {
            Bundle args = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
            list = "GROUPS".equals(args.getString("adapter_type"))
                    ? new GroupListFragmentCursor() : new ContactListFragmentCursor();
            list.setArguments(args);
            getChildFragmentManager().beginTransaction().replace(R.id.contacts_page_container, list).commit();
        }
        if (getActivity() instanceof ContactsViewPager) {
            list.setFragmentStatusListener((ContactsViewPager) getActivity());
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        list.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        list.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return list.onOptionsItemSelected(item);
    }

    /** Loads the page's list again. */
    public void refresh() {
        if (list instanceof ContactListFragmentCursor) {
            ((ContactListFragmentCursor) list).refresh();
        } else if (list instanceof GroupListFragmentCursor) {
            ((GroupListFragmentCursor) list).refresh();
        }
    }
}
