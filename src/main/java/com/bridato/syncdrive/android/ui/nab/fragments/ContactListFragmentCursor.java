package com.bridato.syncdrive.android.ui.nab.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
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

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandlerFactory;
import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.torsavio.android.sync.provider.ContactsCloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * A page of the contacts screens, from the cloud contacts provider: the account's contacts
 * ("adapter_type" CONTACTS), its buddies (BUDDIES, which can be blocked), the starred ones
 * (FAVORITES) or the members of the group "group_guid" (the group screen, "groups"; members can be
 * removed). When the page picks contacts (a new group's "group_name" with "contactGroupAddContacts",
 * "select_recipients") its rows can be checked and "done" adds them to the new group or returns
 * their ids ("share_contact_recipient_ids").
 */
public class ContactListFragmentCursor extends AbsContactsFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        NabResultHandler {

    private static final int LOADER_ID = 0;
    private static final String[] PROJECTION = {"_id", "display_name", "wsgid", "account_name"};

    @Inject
    NabSyncServiceHandlerFactory mNabSyncServiceHandlerFactory;

    @Inject
    ErrorDisplayFactory mErrorDisplayerFactory;

    private NabSyncServiceHandler syncServiceHandler;
    private ListView mList;
    private SimpleCursorAdapter mAdapter;
    private Bundle args;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = getArguments() != null ? getArguments() : new Bundle();
        syncServiceHandler = mNabSyncServiceHandlerFactory.newNabSyncServiceHandler(this);
        setHasOptionsMenu(true);
    }

    private boolean isGroupScreen() {
        return args.getBoolean("groups") && args.getString("group_guid") != null;
    }

    private boolean isPicking() {
        return args.getBoolean("select_recipients") || args.getBoolean("contactGroupAddContacts");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = new ListView(getActivity());
        mList.setId(android.R.id.list);
        if (isPicking() || isGroupScreen() || "BUDDIES".equals(args.getString("adapter_type"))) {
            mList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        }
        mAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_multiple_choice, null,
                new String[] {"display_name"}, new int[] {android.R.id.text1}, 0);
        mList.setAdapter(mAdapter);
        getLoaderManager().initLoader(LOADER_ID, null, this);
        return mList;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (isPicking() || isGroupScreen()) {
            inflater.inflate(R.menu.Z, menu);
            menu.findItem(R.id.contacts_done).setVisible(isPicking());
            menu.findItem(R.id.contacts_remove).setVisible(isGroupScreen());
        } else if ("BUDDIES".equals(args.getString("adapter_type"))) {
            inflater.inflate(R.menu.e, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        List<String> checked = checkedWsgIds();
        if (itemId == R.id.contacts_done) {
            done(checked);
        } else if (itemId == R.id.contacts_remove && !checked.isEmpty()) {
            syncServiceHandler.makeServiceCall(NabActions.DELETE_GROUP_CONTACT, association(args.getString("group_guid"), checked));
        } else if (itemId == R.id.contacts_block && !checked.isEmpty()) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("buddiesguid", checked);
            params.put("buddiesstatustype", "blocked");
            syncServiceHandler.makeServiceCall(NabActions.MODIFY_BUDDY_STATUS, params);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private static Map<String, Object> association(String group, List<String> contacts) {
        HashMap<String, List<String>> association = new HashMap<String, List<String>>();
        association.put(group, contacts);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("param_group_contact_association", association);
        return params;
    }

    /** A new group gets the checked contacts; a recipient picker returns their ids. */
    private void done(List<String> checked) {
        if (args.getBoolean("select_recipients")) {
            Intent result = new Intent();
            result.putExtra("share_contact_recipient_ids", checked.toArray(new String[checked.size()]));
            getActivity().setResult(Activity.RESULT_OK, result);
            getActivity().finish();
        } else if (!checked.isEmpty()) {
            Map<String, Object> params = association(args.getString("group_name"), checked);
            params.put("param_addressbook_account_name", checkedAccount());
            syncServiceHandler.makeServiceCall(NabActions.ADD_GROUPS, params);
        }
    }

    private List<String> checkedWsgIds() {
        List<String> ids = new ArrayList<String>();
        SparseBooleanArray checked = mList == null ? null : mList.getCheckedItemPositions();
        Cursor cursor = mAdapter == null ? null : mAdapter.getCursor();
        for (int i = 0; checked != null && cursor != null && i < checked.size(); i++) {
            if (checked.valueAt(i) && cursor.moveToPosition(checked.keyAt(i))) {
                ids.add(cursor.getString(2));
            }
        }
        return ids;
    }

    /** The address book of the first checked contact, which a new group belongs to. */
    private String checkedAccount() {
        SparseBooleanArray checked = mList.getCheckedItemPositions();
        Cursor cursor = mAdapter.getCursor();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i) && cursor.moveToPosition(checked.keyAt(i))) {
                return cursor.getString(3);
            }
        }
        return null;
    }

    /** True when at least one contact is checked. */
    public boolean isContactSelected() {
        return !checkedWsgIds().isEmpty();
    }

    /** Loads the contacts again. */
    public void refresh() {
        if (isAdded()) {
            getLoaderManager().restartLoader(LOADER_ID, null, this);
        }
    }

    @Override
    public void onNabCallSuccess(NabActions action, Map<String, Object> result) {
        if (action == NabActions.ADD_GROUPS) {
            getActivity().finish();
        } else if (action == NabActions.DELETE_GROUP_CONTACT || action == NabActions.MODIFY_BUDDY_STATUS) {
            mList.clearChoices();
            refresh();
        }
    }

    @Override
    public void onNabCallFail(NabException exception) {
        if (getActivity() != null) {
            mErrorDisplayerFactory.newErrorDisplayer(getActivity()).showErrorDialog(exception);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle loaderArgs) {
        StringBuilder selection = new StringBuilder("deleted=0 AND profile=0 AND profile_view IS NULL");
        List<String> selectionArgs = new ArrayList<String>();
        if (isGroupScreen()) {
            selection.append(" AND wsgid IN (SELECT person FROM group_membership WHERE group_id=?)");
            selectionArgs.add(args.getString("group_guid"));
        } else if ("BUDDIES".equals(args.getString("adapter_type"))) {
            selection.append(" AND buddy_user_status=?");
            selectionArgs.add("buddy");
        } else if ("FAVORITES".equals(args.getString("adapter_type"))) {
            selection.append(" AND starred=1");
        }
        return new CursorLoader(getActivity(), ContactsCloud.Contacts.CONTENT_URI, PROJECTION, selection.toString(),
                selectionArgs.toArray(new String[selectionArgs.size()]), "display_name COLLATE LOCALIZED ASC");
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
