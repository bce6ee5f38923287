package com.bridato.syncdrive.android.ui.nab.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A page of the contacts screens: the device's contacts ("adapter_type" CONTACTS), the starred
 * ones (FAVORITES) or the members of one group ("groupsid"). When the page picks recipients
 * ("select_recipients", "add_contacts_share") its rows can be checked.
 */
public class ContactListFragmentCursor extends AbsContactsFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int LOADER_ID = 0;

    private ListView mList;
    private SimpleCursorAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = new ListView(getActivity());
        mList.setId(android.R.id.list);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        if (args.getBoolean("select_recipients") || args.getBoolean("add_contacts_share")) {
            mList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        }
        mAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_multiple_choice, null,
                new String[] {ContactsContract.Contacts.DISPLAY_NAME}, new int[] {android.R.id.text1}, 0);
        mList.setAdapter(mAdapter);
        getLoaderManager().initLoader(LOADER_ID, null, this);
        return mList;
    }

    /** True when at least one contact is checked. */
    public boolean isContactSelected() {
        if (mList == null) {
            return false;
        }
        SparseBooleanArray checked = mList.getCheckedItemPositions();
        if (checked != null) {
            for (int i = 0; i < checked.size(); i++) {
                if (checked.valueAt(i)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Loads the contacts again. */
    public void refresh() {
        if (isAdded()) {
            getLoaderManager().restartLoader(LOADER_ID, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle loaderArgs) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String groupId = args.getString("groupsid");
        if (groupId != null) {
            return new CursorLoader(getActivity(), ContactsContract.Data.CONTENT_URI,
                    new String[] {ContactsContract.Data._ID, ContactsContract.Data.DISPLAY_NAME},
                    ContactsContract.Data.MIMETYPE + "=? AND "
                            + ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=?",
                    new String[] {ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, groupId},
                    ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        }
        String selection = "FAVORITES".equals(args.getString("adapter_type"))
                ? ContactsContract.Contacts.STARRED + "=1" : null;
        return new CursorLoader(getActivity(), ContactsContract.Contacts.CONTENT_URI,
                new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, selection, null,
                ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }
}
