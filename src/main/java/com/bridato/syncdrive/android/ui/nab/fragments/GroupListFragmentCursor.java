/*
 * Shows one account's cloud contact groups in a list fed by a CursorLoader, and lets the user open
 * a group, create one, or select several in an ActionBarSherlock action mode to share or delete
 * them. Fragment arguments pick one of three modes: normal browsing, picking share recipients (the
 * chosen group ids go back as the activity result), or adding groups to a share already in
 * progress. The loader callbacks swap cursors into CloudGroupsCursorAdapter and switch between the
 * empty view and the list. onItemSelected keeps guidList and groupIdList in step with the
 * adapter's selected positions and starts or ends the action mode. Deleting goes through a
 * confirmation dialog to NabSyncServiceHandler, whose success and failure callbacks close the
 * progress dialog. Call order matters: onCreateView builds mList, onActivityCreated runs init to
 * attach the adapter, and only then is the loader started.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.torsavio.android.sync.provider.ContactsCloud;
import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.fragments.QueryLogicHelper;
import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandlerFactory;
import com.bridato.syncdrive.android.model.nab.Util.ContactsInterface;
import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.bridato.syncdrive.android.model.share.GroupsDescriptionItem;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.GroupsContactsListActivity;
import com.bridato.syncdrive.android.ui.gui.activities.HelpActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.nab.adapters.CloudGroupsCursorAdapter;
import com.bridato.syncdrive.android.ui.nab.customViews.SecurePinneadHeaderListView;
import com.bridato.syncdrive.android.ui.nab.util.ContactUtil;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayer;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils;
import com.bridato.syncdrive.android.ui.util.FragmentMenuHelper;
import com.bridato.syncdrive.android.ui.util.ShareOptionsHelper;
import com.bridato.syncdrive.android.ui.util.SyncAllNowMenuHelper;
import com.minonia.util.ObjectArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class GroupListFragmentCursor extends AbsContactsFragment
        implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, Constants, NabResultHandler,
        ContactsInterface, CloudGroupsCursorAdapter.CloudGroupsFragmentInterfaceListener {

    /**
     * Every initLoader and restartLoader call uses this id, so they all address one loader; using
     * another id in one place would start a second, separate loader.
     */
    private static final int GROUPS_LOADER_ID = 0xC87D;

    private SecurePinneadHeaderListView mList;

    /**
     * init replaces this adapter and resetAdapter sets it to null, so callers must not keep a
     * reference to it across refresh().
     */
    public CloudGroupsCursorAdapter mAdapter;

    private Menu mMenu;

    private String TAG = GroupListFragmentCursor.class.getSimpleName();

    /**
     * The field is static, so each new instance's onCreate replaces the handler for every
     * instance. The handler reports results to the fragment that built it through onNabCallSuccess
     * and onNabCallFail.
     */
    public static NabSyncServiceHandler syncServiceHandler;

    ErrorDisplayer errorDisplayer;

    private ProgressDialog progressDialog;

    /**
     * This is the single selection argument of the groups query. onCreateLoader turns an empty
     * value into "default".
     */
    private String currentAccount = "";

    /**
     * onLoadFinished sets this to true when the cursor has no rows. onPrepareOptionsMenu hides the
     * R.id.g item while it is false.
     */
    private boolean showAddGroup = false;

    /**
     * The field is static, so every instance shares one value; notifySortChanged writes it before
     * restarting the loader.
     */
    public static int mSortOrder = 0;

    RelativeLayout relativeLayout;

    View line_view;

    private Spinner mActionModeSpinner;

    private LinearLayout mActionModeSpinnerLayout;

    /**
     * createGroupListObjectsToShare fills this list with one item per selected group that has
     * members. clearGroupObjectsToShare empties it after sharing and when the action mode ends.
     */
    List<DescriptionItem> groupsDescriptionItemList;

    /**
     * Holds the column-1 ids chosen in select-recipients mode. onDestroyActionMode returns them as
     * the "share_group_recipient_ids" extra.
     */
    List<String> groupIdList;

    /**
     * Holds the result of ContactUtil.isGroupReadOnly for the current account. When true it hides
     * the create-group row and the share action.
     */
    boolean isGoogleAccount;

    boolean isSelectRecipients;

    boolean isAddAdditionalFiles;

    /**
     * Set to true when a selection starts an action mode in select-recipients mode, and false when
     * the selection is emptied. isGroupSelected reports it.
     */
    private boolean isHavingGroup;

    @Inject
    ToastFactory mToastFactory;

    @Inject
    NabUiUtils mNabUiUtils;

    @Inject
    FragmentMenuHelper mFragmentMenuHelper;

    @Inject
    SyncAllNowMenuHelper mSyncAllNowMenuHelper;

    @Inject
    ShareOptionsHelper mShareOptionsHelper;

    @Inject
    NabSyncServiceHandlerFactory mNabSyncServiceHandlerFactory;

    @Inject
    ErrorDisplayFactory mErrorDisplayerFactory;

    @Inject
    QueryLogicHelper mFragmentQueryLogicHelper ;

    private Dialog mProgressBar;

    @Inject
    protected DialogFactory mDialogFactory;

    /**
     * Holds the column-1 values of the rows selected for the groups adapter type; these are the
     * ids that makeDeleteGroupCall sends.
     */
    List<String> guidList;

    String adapterType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inform the fragment manager about UI fragment(s). We need to inform it
        // about what options menu items we want for our UI fragment(s).
        setHasOptionsMenu(true);

        // getArguments() must not be null here, so the fragment has to be created with an argument
        // bundle.
        adapterType = getArguments().getString("adapter_type");
        isAddAdditionalFiles = getArguments().getBoolean("add_contacts_share", false);

        String currentName = getArguments().getString("currentAccountName");

        // Without an account name, currentAccount stays empty and isGoogleAccount stays false
        // until notifyAccountChanged runs.
        if (currentName != null) {
            isGoogleAccount = ContactUtil.isGroupReadOnly(currentName);
            currentAccount = currentName;
        }

        isSelectRecipients = getArguments().getBoolean("select_recipients", false);

        // The handler is built before any view exists. It takes this fragment as its result
        // handler.
        syncServiceHandler = mNabSyncServiceHandlerFactory.newNabSyncServiceHandler(this);

        // This registration is paired with unregisterPreferenceListener in onDestroy.
        mSyncAllNowMenuHelper.registerPreferenceListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;

        mActionModeSpinnerLayout  = (LinearLayout) inflater.inflate(R.layout.d, null);

        mActionModeSpinner = (Spinner) mActionModeSpinnerLayout.findViewById(R.id.lw);

        v = inflater.inflate(R.layout.ar, null);

        // The create-group row exists only in normal mode. In the two picker modes relativeLayout
        // and line_view stay null, which is why onLoadFinished checks them for null.
        if (!isSelectRecipients && !isAddAdditionalFiles) {
            relativeLayout = (RelativeLayout) v.findViewById(R.id.j);
            line_view = v.findViewById(R.id.nf);
            relativeLayout.setVisibility(View.VISIBLE);
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    creategroup();
                }
            });
        }

        mList = (SecurePinneadHeaderListView) v.findViewById(android.R.id.list);
        // Only the long-click listener is attached here; init attaches the item-click listener
        // once the adapter exists.
        mList.setOnItemLongClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // init needs mList from onCreateView, and it must run before the loader starts because
        // onLoadFinished swaps the cursor into mAdapter.
        init();

        // Prepare cursor loader. Creates a new loader or reconnects to the
        // existing one, if already created.
        getLoaderManager().initLoader(GROUPS_LOADER_ID, null,
                GroupListFragmentCursor.this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mMenu = menu;
        // In both picker modes no options menu is inflated.
        if (!isAddAdditionalFiles && !isSelectRecipients) {
            if (adapterType != null && mFragmentQueryLogicHelper.isGroupsType(adapterType)) {
                inflater.inflate(R.menu.L, menu);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (!isAddAdditionalFiles && !isSelectRecipients) {
            mSyncAllNowMenuHelper.updateMenuVisibility(menu);
            if (adapterType != null && mFragmentQueryLogicHelper.isGroupsType(adapterType)) {
                disallowMenuItem(menu);
            }

            // For the groups adapter type R.id.g is always hidden. For other types it stays
            // visible only while showAddGroup is true, that is, after an empty load.
            if (adapterType != null && mFragmentQueryLogicHelper.isGroupsType(adapterType)) {
                mFragmentMenuHelper.hideMenuItem(menu, R.id.g);
            }

            if (showAddGroup == false) {
                mFragmentMenuHelper.hideMenuItem(menu, R.id.g);
            }
        }
    }

    private void disallowMenuItem(Menu menu) {
        mFragmentMenuHelper.hideMenuItem(menu, R.id.cJ);
        mFragmentMenuHelper.hideMenuItem(menu, R.id.cK);
        mFragmentMenuHelper.hideMenuItem(menu, R.id.cP);
        mFragmentMenuHelper.hideMenuItem(menu, R.id.lu);
        mFragmentMenuHelper.hideMenuItem(menu, R.id.kd);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // result stays true when the sync helper consumes the item. Otherwise it takes the
        // superclass result, except for the help item, which returns true at once.
        boolean result = true;
        int itemID = item.getItemId();
        if (!mSyncAllNowMenuHelper.handleMenuItem(getSherlockActivity(), item)) {
            if (itemID == R.id.kf) {
                // Entering multi-select from the menu starts with an empty guidList, so ids from
                // an earlier selection cannot reach a later delete.
                if (guidList != null) {
                    guidList.clear();
                }
                mAdapter.setMultiSelection(true);
                startActionMode();
                mAdapter.notifyDataSetChanged();

            } else if (itemID == R.id.g) {// create group
                creategroup();
            } else if (itemID == R.id.fv) {
                startActivity(new Intent(getSherlockActivity(), HelpActivity.class));
                return result;
            }
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onDestroy() {
        mSyncAllNowMenuHelper.unregisterPreferenceListener();
        super.onDestroy();
    }

    final void creategroup() {
        CreateGroupDialog createGroupDialog = new CreateGroupDialog(getActivity(), getString(R.string.ik));
        createGroupDialog.show(getActivity());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // In multi-select mode a tap toggles the row's selection instead of opening the group.
        if (!mAdapter.getMultiSelection()) {
            Cursor cursor = mAdapter.getCursor();
            // The cursor's position is saved and restored after reading row pos, so the adapter is
            // not left on the clicked row.
            int position = cursor.getPosition();
            cursor.moveToPosition(pos);
            final Intent startNewActivityOpen = new Intent(getSherlockActivity(),
                    GroupsContactsListActivity.class);
            // The cursor columns read here are 2 for the title, 0 for the key and 1 for the value
            // sent as group_guid.
            startNewActivityOpen.putExtra("title", cursor.getString(2));
            startNewActivityOpen.putExtra("contact_key", cursor.getString(0));
            startNewActivityOpen.putExtra("monitor_group_screen", "groups");
            startNewActivityOpen.putExtra("group_guid", cursor.getString(1));
            // The "currentName" extra carries the read-only flag, not an account name.
            startNewActivityOpen.putExtra("currentName", isGoogleAccount);

            cursor.moveToPosition(position);
            getActivity().startActivity(startNewActivityOpen);
        } else {
            onItemSelected(pos);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        CursorLoader cursorLoader = new CursorLoader(getSherlockActivity());

        // For other adapter types only the URI is set, so the query runs with no projection,
        // selection arguments or sort order.
        cursorLoader.setUri(ContactsCloud.GroupsMembership.CONTENT_LOOKUP_URI);
        if (adapterType != null && mFragmentQueryLogicHelper.isGroupsType(adapterType)) {
            // With no account name the query argument becomes "default", and currentAccount keeps
            // that value for later loads and menu checks.
            if (TextUtils.isEmpty(currentAccount)) {
                currentAccount = "default";
            }
            cursorLoader.setProjection(GROUPS_PROJECTION);
            cursorLoader.setSortOrder("title COLLATE LOCALIZED asc");
            cursorLoader.setSelectionArgs(new String[] {currentAccount});//selectionArgs
        }

        mList.setLongClickable(true);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // With zero rows, showAddGroup becomes true and the empty-state view is put in place. With
        // rows, the create-group row is shown, the scroller is reset and fast scroll is turned
        // off.
        if (data.getCount() == 0) {
            showAddGroup = true;
            showEmptyView(getString(R.string.gk));
        } else {
            showAddGroup = false;
            if (relativeLayout != null && line_view != null) {
                relativeLayout.setVisibility(View.VISIBLE);
                line_view.setVisibility(View.VISIBLE);
            }
            mList.resetScroller();
            mList.setFastScrollEnabled(false);
        }
        // swapCursor hands the new cursor to the adapter without closing the old one; the loader
        // owns both.
        mAdapter.swapCursor(data);
        // The adapter also serves as the list's scroll listener, and this is set again on each
        // load.
        mList.setOnScrollListener(mAdapter);

        if (adapterType != null && mFragmentQueryLogicHelper.isGroupsType(adapterType)) {
            // For read-only accounts the create-group row is hidden, which overrides the
            // visibility set a few lines above.
            if (isGoogleAccount == true) {
                if (relativeLayout != null && line_view != null) {
                    relativeLayout.setVisibility(View.GONE);
                    line_view.setVisibility(View.GONE);
                }
            }
        }

        if (getActivity() != null) {
            // Rebuilding the menu lets onPrepareOptionsMenu see the new showAddGroup value.
            getActivity().supportInvalidateOptionsMenu();
        }
        // Closes a dialog opened by the public showProgressDialog overloads, if one is showing.
        dismissProgressDialog();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clear the Activity's reference to the loader's data.
        mAdapter.swapCursor(null);
    }

    /**
     * Stores the sort type and reruns the query by restarting the same loader.
     */
    public void notifySortChanged(int mSortType) {
        mSortOrder = mSortType;
        LoaderManager lm = getLoaderManager();
        lm.restartLoader(GROUPS_LOADER_ID, null, this);
    }

    /**
     * The account and its read-only flag are updated before the restart, so onCreateLoader and
     * onLoadFinished both see the new values.
     */
    public void notifyAccountChanged(String currentAccount) {
        this.currentAccount = currentAccount;
        isGoogleAccount = ContactUtil.isGroupReadOnly(this.currentAccount);
        LoaderManager lm = getLoaderManager();
        lm.restartLoader(GROUPS_LOADER_ID, null, this);
        if (getActivity() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * Each call builds a new dialog and overwrites progressDialog, so dismissProgressDialog can
     * close only the most recent one.
     */
    public void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(getSherlockActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void showProgressDialog(int messageId) {
        progressDialog = new ProgressDialog(getSherlockActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(messageId));
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog is showing. Clearing the field makes a second call a no-op.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Any earlier empty-state view found by R.id.ep is removed first, so repeated empty loads
     * leave only one copy. Nothing happens when the root view is not a ViewGroup.
     */
    public void showEmptyView(String emptyText) {
        View rootView = getView();
        if (rootView instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) rootView;
            View showMainContent = vg.findViewById(R.id.cL);
            showMainContent.setBackgroundColor(getResources().getColor(R.color.b));

            // The empty view goes inside the main content container when that is a ViewGroup, and
            // into the root view otherwise.
            if (showMainContent instanceof ViewGroup) {
                vg = (ViewGroup) showMainContent;
            }

            // The params are built as wrap-content and centered, derived by mBaseActivityUtils
            // from the container's own params.
            ViewGroup.LayoutParams lp = mBaseActivityUtils.createLayoutParams(vg.getLayoutParams(), Gravity.CENTER,
                    new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

            LayoutInflater inflater = (LayoutInflater) getActivity().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyState = inflater.inflate(R.layout.bg, null);

            View emptyStateOld = vg.findViewById(R.id.ep);
            if (emptyStateOld != null) {
                vg.removeView(emptyStateOld);
            }

            TextView emptyMessageText = (TextView) emptyState.findViewById(R.id.er);
            ImageView emptyImageView = (ImageView) emptyState.findViewById(R.id.eq);

            emptyMessageText.setText(emptyText);
            emptyImageView.setImageResource(R.drawable.bW);

            vg.addView(emptyState, lp);

            // The list shows emptyState only while the adapter has no rows.
            mList.setEmptyView(emptyState);
        }
    }

    /**
     * Both tap and long-click use this method. It toggles position in the adapter, updates
     * guidList, starts or ends the action mode, updates the recipient ids, and rebuilds the
     * spinner.
     */
    @Override
    public void onItemSelected(int position) {
        mAdapter.toggleSelection(position);
        mAdapter.itemLongClick();
        mAdapter.isEnabled(position);

        // Selection is judged by both the count and the selected-id array, and the action mode
        // starts only when at least one of them is non-empty.
        boolean checked = mAdapter.getSelectedCount() > 0;

        boolean hasSelectedIds = mAdapter.getSelectedIds().size() > 0;

        // For the groups type, guidList gains the row's column-1 value when the row becomes
        // checked and loses it when the row is unchecked. For example, selecting rows 0 and 2 and
        // then unselecting row 0 leaves only row 2's id.
        if (adapterType != null && mFragmentQueryLogicHelper.isGroupsType(adapterType)) {
            if (checked || hasSelectedIds) {
                if (guidList == null) {
                    guidList = new ArrayList<String>();
                }
                if (groupsDescriptionItemList == null) {
                    groupsDescriptionItemList = new ArrayList<DescriptionItem>();
                }
            }
            if (mAdapter.checkStatus(position)) {
                mAdapter.getCursor().moveToPosition(position);
                guidList.add(mAdapter.getCursor().getString(1));
            } else {
                if (guidList.size() > 0) {
                    mAdapter.getCursor().moveToPosition(position);
                    guidList.remove(mAdapter.getCursor().getString(1));
                }
            }
        }

        // If the last selected row is unselected, both checks become false, so an open mode is
        // finished and the listener is told. If the first row is selected while no mode is open,
        // the else branch starts one.
        if ((!hasSelectedIds && !checked) || mActionMode != null) {
            if ((!hasSelectedIds || !checked) && mActionMode != null && mFragmentStatusListener != null) {
                if (isSelectRecipients) {
                    isHavingGroup = false;
                    // Nothing is selected now; ending the mode hands the ids back.
                    groupIdList.clear();
                }
                mActionMode.finish();
                mFragmentStatusListener.onActionModeChanged(false);
            }
        } else {
            startActionMode();
            if (isSelectRecipients) {
                isHavingGroup = true;
            }
        }

        // This runs after the mode logic on every toggle. The id at the cursor's current row is
        // added if absent and removed if present, so a second tap on the same row undoes the
        // first.
        if (isSelectRecipients) {
            if (mFragmentStatusListener != null) {
                mFragmentStatusListener.onActionModeChanged(true);
            }
            String id;
            if (groupIdList == null) {
                groupIdList = new ArrayList<String>();
            }
            // Reads the cursor's current row; for the groups type this is the row moved to in the
            // branch above.
            id = mAdapter.getCursor().getString(1);
            if (groupIdList.contains(id)) {
                groupIdList.remove(id);
            } else {
                groupIdList.add(id);
            }
        }

        // While the mode is open, each toggle installs a fresh spinner adapter and listener.
        if (mActionMode != null) {
            refreshActionBar();
            mActionModeSpinner
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Second spinner entry is "Select All"
                    if (pos == 1) {
                        // Select All first clears the adapter selection and both id lists, then
                        // toggles every row on. Rows that were already selected therefore end up
                        // selected instead of being switched off.
                        mAdapter.removeSelection();
                        if (guidList != null) {
                            guidList.clear();
                        }
                        if (groupIdList != null) {
                            groupIdList.clear();
                        }
                        // After the loop the cursor is left on the last row, and each list holds
                        // one id per row.
                        for (int i = 0; i < mAdapter.getCount(); i++) {
                            mAdapter.toggleSelection(i);
                            mAdapter.itemLongClick();
                            mAdapter.isEnabled(pos);
                            mAdapter.getCursor().moveToPosition(i);
                            if (guidList != null) {
                                guidList.add(mAdapter.getCursor().getString(1));
                            }
                            if (isSelectRecipients) {
                                String groupId;
                                if (groupIdList == null) {
                                    groupIdList = new ArrayList<String>();
                                }
                                groupId = mAdapter.getCursor().getString(1);
                                if (groupIdList.contains(groupId)) {
                                    groupIdList.remove(groupId);
                                } else {
                                    groupIdList.add(groupId);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // The spinner layout takes the place of the action mode's title.
            mActionMode.setCustomView(mActionModeSpinnerLayout);
        }

    }

    /**
     * For each selected adapter position, looks up the group's guid in the Groups table by its
     * column-1 value. It then adds a GroupsDescriptionItem for each group that has members.
     */
    final void createGroupListObjectsToShare() {
        SparseBooleanArray groupselected = mAdapter.getSelectedIds();
        for (int i = 0; i < mAdapter.getSelectedCount(); i++) {
            // keyAt(i) maps the loop index to the i-th selected adapter position.
            Cursor groupCursor = (Cursor) mAdapter.getItem(groupselected
                    .keyAt(i));

            final ContentResolver contentResolver = getActivity().getContentResolver();
            Cursor wsgiCursor = contentResolver.query(ContactsCloud.Groups.CONTENT_URI,
                    new String[] {
                            "guid"
                    }, "wsgid=?", new String[] {
                            groupCursor.getString(1)
                    },
                    null);
            GroupsDescriptionItem selectedGroupInformation = new GroupsDescriptionItem();
            // When no row matches, the item's uri stays unset. The lookup cursor is closed in
            // finally even if reading it throws.
            if (wsgiCursor != null) {
                try {
                    if (wsgiCursor.moveToFirst()) {
                        selectedGroupInformation.setUri(wsgiCursor.getString(wsgiCursor
                                        .getColumnIndex("guid")));
                    }
                } finally {
                    wsgiCursor.close();
                }
            }
            selectedGroupInformation.setAdapterType("GROUPS");
            selectedGroupInformation.setGroupName(groupCursor.getString(2));
            // Column 3 holds the member count as text. For example, "0" leaves the group out and
            // "5" adds it.
            String groupCount = groupCursor.getString(3);
            selectedGroupInformation.setGroupCount(groupCount);
            if (Integer.parseInt(groupCount) > 0) {
                groupsDescriptionItemList.add(selectedGroupInformation);
            }
        }
    }

    final void clearGroupObjectsToShare() {
        if (groupsDescriptionItemList != null) {
            groupsDescriptionItemList.clear();
        }
    }

    @Override
    public void onShowLoading() {
        ProgressDialog show = progressDialog;
    }

    @Override
    public void onHideLoading() {
        dismissProgressDialog();
    }

    /**
     * Reruns the query with the same loader id, using the current account.
     */
    @Override
    public void restartLoader() {
        mLog.d(TAG, "loader restart loader, calling");
        getLoaderManager().restartLoader(GROUPS_LOADER_ID, null,
                GroupListFragmentCursor.this);
    }

    /**
     * The spinner is rebuilt each time. Entry 0 shows the count, such as "3 selected", and entry 1
     * is "Select All", which the spinner listener detects by position 1.
     */
    final void refreshActionBar() {
        String[] items = new String[] {
                String.valueOf(mAdapter.getSelectedCount())
                        + " selected", "Select All"
        };
        ArrayAdapter<String> groupAdapter = new ArrayAdapter<String>(getSherlockActivity(),
                android.R.layout.simple_dropdown_item_1line, android.R.id.text1, items);

        mActionModeSpinner.setAdapter(groupAdapter);
    }

    /**
     * Both handled actions close the dialog opened by the no-argument showProgressDialog. Any
     * other action is ignored.
     */
    @Override
    public void onNabCallSuccess(NabActions action, Map<String, Object> data) {
        switch (action) {
            case DELETE_GROUPS: {
                mAdapter.notifyDataSetChanged();
                dismissDialog();
                // Finishing the mode runs onDestroyActionMode, which clears the adapter selection.
                if (mActionMode != null) {
                    mActionMode.finish();
                }
                // The toast appears only when the map has alloperationresult set to true; a
                // missing key or a false value shows nothing.
                if (data != null && data.get("alloperationresult") != null) {
                    boolean allOpearationresult = (Boolean) data.get("alloperationresult");

                    mLog.e(TAG, "onNabCallSuccess: DELETE_GROUPS :: status %b",
                            allOpearationresult);
                    if (allOpearationresult) {
                        mToastFactory.makeText(R.string.eX, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case ADD_GROUP_CONTACT:
                mAdapter.notifyDataSetChanged();
                dismissDialog();
                break;
        }
    }

    @Override
    public void onNabCallFail(final NabException exception) {
        // The progress dialog is dismissed on the calling thread, while the error dialog is posted
        // to the UI thread.
        dismissDialog();
        errorDisplayer = mErrorDisplayerFactory.newErrorDisplayer(getActivity());
        this.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                errorDisplayer.showErrorDialog(exception);
            }
        });

    }

    /**
     * Turns on multi-select and selects the pressed row. guidList is emptied only when
     * multi-select was off, so a long-click during a selection adds to the current set. Returning
     * true stops a click from following.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!mAdapter.getMultiSelection() && guidList != null) {
            guidList.clear();
        }
        mAdapter.setMultiSelection(true);
        onItemSelected(position);
        mAdapter.notifyDataSetChanged();
        return true;
    }

    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // In add-files mode the mode gets no action items, and the selection is handed over
            // when the mode ends.
            if (!isAddAdditionalFiles) {
                MenuInflater inflater = ((SherlockFragmentActivity) getActivity()).getSupportMenuInflater();
                if (adapterType != null && mFragmentQueryLogicHelper.isGroupsType(adapterType)) {
                    inflater.inflate(R.menu.M, menu);
                }
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, final Menu menu) {

            // The share item is hidden when group sharing is turned off or the account's groups
            // are read-only.
            if (!mApiConfigManager.isGroupShareEnabled() || isGoogleAccount) {
                mFragmentMenuHelper.hideMenuItem(menu, R.id.kE);
            }
            // Returning false tells ActionBarSherlock the menu was not changed.
            return false;
        }


        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            boolean result = true;
            int itemID = item.getItemId();
            // Share builds the item list from the current selection. If no selected group has
            // members, a toast is shown and the mode stays open.
            if (itemID == R.id.kE) {
                createGroupListObjectsToShare();
                if (groupsDescriptionItemList != null && groupsDescriptionItemList.size() > 0) {
                    shareGroups();
                    mode.finish();
                } else {
                    mToastFactory.makeText(R.string.hg, Toast.LENGTH_SHORT)
                        .show();
                }
            } else if (itemID == R.id.dG) {
                // Delete only asks for confirmation here; the service call is made in
                // makeDeleteGroupCall.
                if (guidList != null && guidList.size() > 0) {
                    deleteGroup();
                } else {
                    mToastFactory.makeText(R.string.hg, Toast.LENGTH_SHORT)
                        .show();
                }
            } else {
                result = false;
            }
            return result;
        }

        /**
         * Runs whenever the mode ends, whether through an action, the back key or finish(). In
         * add-files mode the selection is shared and the activity is finished. In
         * select-recipients mode groupIdList is returned as the result.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            if (isAddAdditionalFiles) {
                createGroupListObjectsToShare();
                share();
            }

            if (isSelectRecipients) {
                Intent intent = new Intent();
                String[] groupIds = new String[groupIdList.size()];
                intent.putExtra("share_group_recipient_ids", groupIdList.toArray(groupIds));
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }

            // The selection is reset and then groupsDescriptionItemList is cleared; share() has
            // already handed the items on by this point.
            mAdapter.setMultiSelection(false);
            mAdapter.removeSelection();

            mActionMode = null;
            if (mFragmentStatusListener != null) {
                mFragmentStatusListener.onActionModeChanged(false);
            }

            mAdapter.notifyDataSetChanged();
            clearGroupObjectsToShare();
        }

    }

    /**
     * Hands the items to the share helper, then finishes the activity with RESULT_OK and an empty
     * intent.
     */
    final void share() {
        mShareOptionsHelper.addItemsToShare(groupsDescriptionItemList);
        Intent intent = new Intent();
        getActivity().setResult(Activity.RESULT_OK, intent);
        clearGroupObjectsToShare();
        getActivity().finish();
    }

    /**
     * With multi-select on, the helper shares the items straight away; otherwise they are only
     * queued.
     */
    final void shareGroups() {
        if (mAdapter.getMultiSelection()) {
            mShareOptionsHelper.shareItems(getActivity(), groupsDescriptionItemList);
        } else {
            mShareOptionsHelper.addItemsToShare(groupsDescriptionItemList);
        }
    }

    /**
     * The cancel listener does nothing, so cancelling just closes the dialog.
     */
    final void deleteGroup() {
        DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                makeDeleteGroupCall();
            }
        };
        DialogInterface.OnClickListener deleteCancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        mNabUiUtils.showAlertDialog(getActivity(), DialogDetails.MessageType.INFORMATION,
                getString(R.string.eV), getString(R.string.eW), getString(R.string.eV), deleteConfirmListener,
                getString(R.string.cN), deleteCancelListener);
    }

    /**
     * Each selected id maps to an empty contact list. For example, guidList ["a","b"] becomes
     * {"a":[], "b":[]} under "param_group_contact_association".
     */
    final void makeDeleteGroupCall() {
        if (guidList != null && guidList.size() > 0) {
            mLog.d(TAG, "deleteGroup: gParam: %s", new ObjectArray(guidList));
            HashMap<String, Object> gParams = new HashMap<String, Object>();

            // the groups to delete, each with no contacts, as the groups call takes them
            HashMap<String, List<String>> association = new HashMap<String, List<String>>();
            for (String guid : guidList) {
                association.put(guid, new ArrayList<String>());
            }
            gParams.put(
                    "param_group_contact_association", association);

            // The no-argument overload shows mProgressBar, which is separate from progressDialog.
            // onNabCallSuccess and onNabCallFail close it.
            showProgressDialog();
            syncServiceHandler.makeServiceCall(NabActions.DELETE_GROUPS, gParams );
        }
    }

    /**
     * After this call mAdapter stays null until init runs again.
     */
    private void resetAdapter() {
        mAdapter = null;
        if (mList != null) {
            mList.setAdapter(null);
        }
    }

    private void init() {
        // The adapter is created with no cursor; onLoadFinished supplies one.
        mAdapter = new CloudGroupsCursorAdapter(getActivity(), null, this);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(GroupListFragmentCursor.this);

        // Both picker modes start in multi-select, so taps select rows instead of opening groups.
        if (isAddAdditionalFiles || isSelectRecipients) {
            mAdapter.setMultiSelection(true);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the adapter and reruns the query, then ends any action mode and tells the listener
     * the mode is off.
     */
    public void refresh() {
        resetAdapter();
        init();
        getLoaderManager().restartLoader(GROUPS_LOADER_ID, null,
                GroupListFragmentCursor.this);
        // The mode is finished only when a status listener is attached.
        if (mActionMode != null) {
            if (mFragmentStatusListener != null) {
                mActionMode.finish();
            }
        }
        if (mFragmentStatusListener != null) {
            mFragmentStatusListener.onActionModeChanged(false);
        }
    }

    /**
     * An open mode is reused, so repeated calls never stack modes, but the listener is told on
     * every call.
     */
    private void startActionMode() {
        if (mActionMode == null) {
            mActionMode = ((SherlockFragmentActivity) getActivity()).startActionMode(new ActionModeCallback());
        }
        if (mFragmentStatusListener != null) {
            mFragmentStatusListener.onActionModeChanged(true);
        }
    }

    //Check if group selected in select recipients Mode for Group
    public boolean isGroupSelected() {
        return isHavingGroup;
    }

    private void showProgressDialog() {
        mProgressBar = mDialogFactory.createProgressDialog(getSherlockActivity(), true, null, null);
        mProgressBar.show();
    }

    /**
     * Passes mProgressBar to the factory; this runs after both a successful and a failed service
     * call.
     */
    private void dismissDialog() {
        mDialogFactory.dismissDialog(getSherlockActivity(), mProgressBar);
    }
}
