/*
 * Shows the contact lists behind an action-bar dropdown and drives contact sync-service requests,
 * chaining them as each result arrives. onCreate builds fragmentParams from the enabled list
 * types, and picking a dropdown entry swaps in a pager fragment for that entry. Menu items and
 * dialog handlers start three flows: dedupe (forced sync, DEDUPE, sync again, cleanup details),
 * history (forced sync, SNAPSHOT, history screen) and SIM import (import, forced sync, DEDUPE,
 * then cleanup details or an imported-count dialog). onNabCallSuccess picks each next request from
 * the fields pendingAction, dedupePending, awaitingContactCount, contactCountBeforeImport and
 * dedupeResults. A failure with code 37 sends the user to Wi-Fi login, and a successful return
 * retries lastAction.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.Constants.AuthResponseStage;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandlerFactory;
import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.bridato.syncdrive.android.model.nab.Util.NabUtil;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails.MessageType;
import com.bridato.syncdrive.android.ui.gui.fragments.FragmentStatusListener;
import com.bridato.syncdrive.android.ui.gui.widget.TransparentProgressDialog;
import com.bridato.syncdrive.android.ui.nab.WifiLogin;
import com.bridato.syncdrive.android.ui.nab.fragments.AbsContactsViewPager;
import com.bridato.syncdrive.android.ui.nab.fragments.ContactListFragmentCursor;
import com.bridato.syncdrive.android.ui.nab.fragments.GroupListFragmentCursor;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayer;
import com.bridato.syncdrive.android.ui.nab.util.NabParcellable;
import com.bridato.syncdrive.android.ui.nab.util.UndoUtil;
import com.bridato.syncdrive.android.ui.util.SyncAllNowMenuHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class ContactsActivity extends AbstractLauncherActivity implements ActionBar.OnNavigationListener,
        Constants, NabResultHandler, PagingActivity, FragmentStatusListener {
    /**
     * Created in onCreate only when the activity has not exited. Every sync-service request here
     * and in the dialog handlers goes through it, and results come back to onNabCallSuccess or
     * onNabCallFail.
     */
    NabSyncServiceHandler syncServiceHandler;
    /**
     * One entry per enabled list type, in dropdown order; the dropdown position is used directly
     * as an index into this array.
     */
    protected ContactsActivity$FragmentParams[] fragmentParams;
    public static final String TAG = ContactsActivity.class.getSimpleName();
    @Inject
    NabUtil mNabUtil;
    /**
     * DEDUPE response, kept until the follow-up SYNCHRONIZE succeeds and then handed to the
     * cleanup details screen.
     */
    private List dedupeResults;
    /**
     * True between starting a dedupe (confirmed, or SIM contacts found) and the SYNCHRONIZE
     * success that issues DEDUPE. Once false, the next SYNCHRONIZE success in the dedupe flow
     * shows the results instead.
     */
    boolean dedupePending;
    CustomAlertDialog alertDialog;
    /**
     * Contact total read when a SIM import begins, used to work out how many contacts were added;
     * -1 while no such total is held.
     */
    int contactCountBeforeImport = -1;
    /**
     * Set by the SIM import confirmation; cleared on any menu selection and when GET_CONTACT_COUNT
     * succeeds.
     */
    boolean awaitingContactCount;
    TransparentProgressDialog transparentProgressDialog;
    @Inject
    NabSyncServiceHandlerFactory mNabSyncServiceHandlerFactory;
    @Inject
    ActivityLauncher mActivityLauncher;
    @Inject
    ErrorDisplayFactory mErrorDisplayerFactory;
    ErrorDisplayer errorDisplayer;
    /**
     * Last request recorded before a service call; onNabCallFail passes its name to the Wi-Fi
     * login screen so the call can be retried.
     */
    private NabActions lastAction = null;
    private String packageName;
    /**
     * Holds dedupe or history and chooses what follows a SYNCHRONIZE success. It is not reset when
     * a flow ends, so it also governs later SYNCHRONIZE successes.
     */
    private String pendingAction;
    @Inject
    SyncAllNowMenuHelper mSyncAllNowMenuHelper;

    /**
     * Both flags come from the launching intent's extras. When both are true the optional menu
     * items stay hidden, and each flag that is true is forwarded to the list fragment.
     */
    private boolean selectRecipients = false;
    private boolean addContactsShare = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        packageName = this.getApplicationContext().getPackageName();
        transparentProgressDialog = new TransparentProgressDialog(this);

        // When getExited() is true, only the package name and progress dialog are set up; no
        // layout, navigation or service handler is created.
        if (!getExited()) {

            syncServiceHandler = mNabSyncServiceHandlerFactory.newNabSyncServiceHandler(this);

            setContentView(R.layout.aw);

            final ActionBar ab = getSupportActionBar();
            ab.setDisplayShowTitleEnabled(false);
            ab.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

            // LinkedHashMap keeps insertion order, so the array lists contacts, buddies, favorites
            // and groups, skipping disabled ones. With buddies off and favorites and groups on,
            // position 1 is FAVORITES.
            Map<Integer, ContactsActivity$FragmentParams> paramsMap = new LinkedHashMap<Integer, ContactsActivity$FragmentParams>();
            ContactsActivity$FragmentParams params = createFragmentParams(getString(R.string.hL),
                    "CONTACTS",
                    (byte) 1,
                    (byte) 0,
                    R.menu.m,
                    new ContactListFragmentCursor());
            paramsMap.put(1, params);

            if (mApiConfigManager.isBuddiesEnabled()) {
                params = createFragmentParams(getString(R.string.hK),
                        "BUDDIES",
                        (byte) 2,
                        (byte) 0,
                        R.menu.e,
                        new ContactListFragmentCursor());
                paramsMap.put(2, params);
            }

            if (mApiConfigManager.isFavoritesEnabled()) {
                params = createFragmentParams(getString(R.string.hN),
                        "FAVORITES",
                        (byte) 3,
                        (byte) 0,
                        R.menu.E,
                        new ContactListFragmentCursor());
                paramsMap.put(3, params);
            }
            if (mApiConfigManager.isGroupsEnabled()) {
                params = createFragmentParams(getString(R.string.hP),
                        "GROUPS",
                        (byte) 4,
                        (byte) 0,
                        R.menu.L,
                        new GroupListFragmentCursor());
                paramsMap.put(4, params);
            }
            Collection<ContactsActivity$FragmentParams> paramsCollection = paramsMap.values();
            // Must be filled before getNavigationTitles runs, because that method reads this array
            // to build the dropdown labels.
            fragmentParams = paramsCollection.toArray(new ContactsActivity$FragmentParams[paramsCollection.size()]);
            enableSlidingMenu(R.string.it);

            ArrayAdapter<String> dropDownAdapter = new ArrayAdapter<String>(ab.getThemedContext(),
                    android.R.layout.simple_spinner_item, android.R.id.text1, getNavigationTitles());
            dropDownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ab.setListNavigationCallbacks(dropDownAdapter, this);

            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("group_feature_check", mApiConfigManager.isGroupsEnabled());
            // Recorded before the call so a failure can be retried after Wi-Fi login; the success
            // handler follows up with GET_BUDDIES when buddies are enabled.
            lastAction = NabActions.GET_CLOUD_CONTACTS;
            syncServiceHandler.makeServiceCall(NabActions.GET_CLOUD_CONTACTS, data);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                selectRecipients = extras.getBoolean("select_recipients", false);
                addContactsShare = extras.getBoolean("add_contacts_share", false);
            }
            // While authentication is pending, only the progress dialog is shown. Otherwise
            // sendFinishReceiver is registered, and only on API level 11 or lower.
            if (mWaitForAuth) {
                displayProgressDialog();
            }else {
                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    LocalBroadcastManager.getInstance(this).registerReceiver(sendFinishReceiver,
                            new IntentFilter("com.vcast.mediamanager.SendFinishAction"));
                }
            }
            mSyncAllNowMenuHelper.registerPreferenceListener();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the dropdown position saved by onSaveInstanceState; the key is checked first
        // because the bundle may not contain it.
        if (savedInstanceState.containsKey("selected_navigation_item")) {
            getSupportActionBar().setSelectedNavigationItem(
                    savedInstanceState.getInt("selected_navigation_item"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_item", getSupportActionBar().getSelectedNavigationIndex());
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.n, menu);
        // No optional items are shown when both the recipient-selection and share flags are set.
        // Item cP appears only when the stored sync status is 1 and boolean resource g is true;
        // item lu appears in dual-pane layouts in either case.
        if (!(selectRecipients && addContactsShare)) {
            if (mNabUtil.getContactsSyncStatsFromDatabase() == 1) {

                if (this.getResources().getBoolean(R.bool.g)) {
                    MenuItem dedupe = menu.findItem(R.id.cP);
                    dedupe.setVisible(true);
                }
                if (isDualPane()) {
                    menu.findItem(R.id.lu).setVisible(true);
                }
            } else {
                if (isDualPane()) {
                    menu.findItem(R.id.lu).setVisible(true);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mSyncAllNowMenuHelper.updateMenuVisibility(menu);

        // Item kd appears only when favorites or groups are enabled; the help item is made visible
        // only if the inflated menu contains it.
        if (mApiConfigManager.isFavoritesEnabled() || mApiConfigManager.isGroupsEnabled()) {
            menu.findItem(R.id.kd).setVisible(true);
        }
        MenuItem help = menu.findItem(R.id.fv);
        if (help != null) {
            help.setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onSearchRequested() {
        return super.onSearchRequested();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Clears the SIM-import count step on every selection; the import dialog's OK handler sets
        // it again after this method returns.
        awaitingContactCount = false;
        int itemid = item.getItemId();
        // The sync-all helper gets the first chance at the item; if it handles it, nothing below
        // runs.
        if (mSyncAllNowMenuHelper.handleMenuItem(this, item)) {
            return true;
        } else if (itemid == R.id.cJ) {
            // Set before the dialog so that, after its OK handler's forced sync, onNabCallSuccess
            // takes the dedupe branch.
            pendingAction = "dedupe";
            showInfoDialog(getString(R.string.cW),
                    getString(R.string.cZ), getString(R.string.cy), getString(R.string.cN), new ContactsActivity$1(this));
            return true;
            //show dialog...will start deduping if user clicks ok
        } else if (itemid == R.id.lu) {
            return super.onOptionsItemSelected(item);

        } else if (itemid == R.id.cK) {
            // The history flow needs a forced full sync first; its success then requests SNAPSHOT
            // with this app's package name.
            pendingAction = "history";
            transparentProgressDialog.setCancelable(false);
            transparentProgressDialog.show();
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("FORCEFULL_SYNC", true);
            lastAction = NabActions.SYNCHRONIZE;
            syncServiceHandler.makeServiceCall(NabActions.SYNCHRONIZE, data);
            return true;
        } else if (itemid == R.id.cP) {

            mLog.d(TAG, "Open the Sim Contacts IMPORT and sync/de-dupe dialog");
            String title = getString(R.string.dB);
            String msg = getString(R.string.dC);
            String ok = getString(R.string.cy);
            String no = getString(R.string.cN);
            // On OK this handler starts IMPORT_SIM_CONTACTS; the negative button gets its own
            // listener.
            DialogInterface.OnClickListener clickListener = new ContactsActivity$7(this);
            DialogDetails details = new DialogDetails(this,
                    DialogDetails.MessageType.INFORMATION, title, msg, ok, clickListener, no, null);
            details.setNegativeButtonListener(new ContactsActivity$8(this));
            alertDialog = mDialogFactory.createDialog(details);
            alertDialog.setCancelable(true);
            alertDialog.setOwnerActivity(this);
            alertDialog.show();
            return true;
        } else if (itemid == R.id.jZ) {

            // This branch does not return, so after starting search it falls through to the
            // superclass handler.
            onSearchRequested();

        } else if (itemid == R.id.fv) {
            Intent launchIntent = new Intent(this, HelpActivity.class);
            startActivity(launchIntent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNabCallSuccess(NabActions actionCompleted, Map<String, Object> data) {
        mLog.d(TAG, "in onNabCallSuccess: action: %s", actionCompleted);
        switch (actionCompleted) {

            case SYNCHRONIZE:

                //after sync, launch contact history activity
                if (pendingAction != null) {
                    // The first SYNCHRONIZE success sends DEDUPE and clears dedupePending. The
                    // SYNCHRONIZE that DEDUPE later triggers lands in the else branch and opens
                    // the cleanup details with the stored results.
                    if (pendingAction.equals("dedupe")) {
                        if (dedupePending) {
                            lastAction = NabActions.DEDUPE;
                            syncServiceHandler.makeServiceCall(NabActions.DEDUPE, null);
                            dedupePending = false;
                        } else {

                            NabParcellable parcellable = new NabParcellable();
                            parcellable.setData(dedupeResults);
                            mDialogFactory.dismissDialog(this, transparentProgressDialog);
                            mDialogFactory.dismissDialog(this, progressDialog);
                            mActivityLauncher.launchContactsCleanUpDetails(this, parcellable);
                        }
                        break;
                    }

                    if (pendingAction.equals("history")) {
                        HashMap<String, Object> payload = new HashMap<String, Object>();
                        payload.put("PACKAGE_NAME", packageName);
                        lastAction = NabActions.SNAPSHOT;
                        syncServiceHandler.makeServiceCall(NabActions.SNAPSHOT, payload);
                    }
                }

                break;

            case DEDUPE:
                // With results, they are stored and a forced sync that skips the update check
                // runs; the next SYNCHRONIZE success opens the cleanup details.
                if (data != null && data.get("dedupeResponse") != null) {
                    HashMap<String, Object> syncparams = null;
                    dedupeResults = (List) data.get("dedupeResponse");
                    syncparams = new HashMap<String, Object>();
                    syncparams.put("FORCEFULL_SYNC", true);
                    syncparams.put("skipUpdateCheck", true);
                    lastAction = NabActions.SYNCHRONIZE;
                    syncServiceHandler.makeServiceCall(NabActions.SYNCHRONIZE, syncparams);
                } else {
                    // With no results, the SIM import flow fetches the contact count to report how
                    // many were added; otherwise a plain info dialog is shown.
                    if (awaitingContactCount) {
                        HashMap<String, Object> contactCountParams = new HashMap<String, Object>();
                        lastAction = NabActions.GET_CONTACT_COUNT;
                        syncServiceHandler.makeServiceCall(NabActions.GET_CONTACT_COUNT, contactCountParams);

                    } else {
                        mDialogFactory.dismissDialog(this, transparentProgressDialog);
                        showInfoDialog(getString(R.string.cX), getString(R.string.cY),
                                getString(R.string.ni),
                                null, new ContactsActivity$2(this));
                    }
                }
                break;
            case SNAPSHOT:
                mDialogFactory.dismissDialog(this, transparentProgressDialog);
                // The undo button is hidden before the history screen opens with the snapshot
                // data.
                UndoUtil.setShowUndoButton(false);
                mActivityLauncher.launchContactHistoryActivity(this, data);
                break;
            case IMPORT_SIM_CONTACTS:

                // noOfSimContacts must be present, because unboxing a null Integer throws
                // NullPointerException.
                int numContacts = (Integer) data.get("noOfSimContacts");
                mLog.d(TAG, "num of contact records found on the SIM card is %d", numContacts);
                // With no SIM contacts, the import ends here with an info dialog and the count
                // reset to -1.
                if (numContacts <= 0) {
                    mDialogFactory.dismissDialog(this, progressDialog);
                    showInfoDialog(getString(R.string.jv),
                            getString(R.string.jx),
                            getString(R.string.ni),
                            null, new ContactsActivity$3(this));
                    progressDialog.dismiss();
                    contactCountBeforeImport = -1;
                } else {
                    // With SIM contacts found, the before-import total is kept and the dedupe
                    // sequence is armed. A forced sync and DEDUPE follow, then either the cleanup
                    // details or the contact count step.
                    pendingAction = "dedupe";
                    dedupePending = true;
                    contactCountBeforeImport = (Integer) data.get("noOfContacts");
                    mLog.d(TAG, "num of contacts before import is %d", contactCountBeforeImport);

                    HashMap<String, Object> syncparams = new HashMap<String, Object>();
                    syncparams.put("FORCEFULL_SYNC", true);
                    lastAction = NabActions.SYNCHRONIZE;
                    syncServiceHandler.makeServiceCall(NabActions.SYNCHRONIZE, syncparams);
                }
                break;
            case GET_CONTACT_COUNT:
                awaitingContactCount = false;
                int contactCountAfterImport = (Integer) data.get("noOfContacts");
                mLog.d(TAG, "num of contacts after import is %d", contactCountAfterImport);
                // This is the difference of the two totals, floored at zero. For example, 120
                // before and 135 after gives 15, while 120 before and 118 after gives 0.
                int contactsImported = contactCountAfterImport - contactCountBeforeImport;

                if (contactsImported <= 0) {
                    contactsImported = 0;
                }

                mLog.d(TAG, "total num of contacts imported is %d", contactsImported);

                mDialogFactory.dismissDialog(this, progressDialog);

                String msg = String.format(getString(R.string.jw),
                        contactsImported);

                showInfoDialog(getString(R.string.jv), msg,
                        getString(R.string.ni),
                        null, new ContactsActivity$4(this));
                // Reset so a later count cannot reuse this total.
                contactCountBeforeImport = -1;
                break;
            case GET_CLOUD_CONTACTS:
                //only load the buddy data if supported
                if (mApiConfigManager.isBuddiesEnabled()) {
                    lastAction = NabActions.GET_BUDDIES;
                    syncServiceHandler.makeServiceCall(NabActions.GET_BUDDIES, null);
                }

                break;
            default:
                break;

        }

    }

    @Override
    public void onNabCallFail(final NabException nabException) {
        // The blocking progress dialog is closed for every failure. Error code 37 opens the Wi-Fi
        // login screen with lastAction's name, and onActivityResult retries that action on
        // success.
        mDialogFactory.dismissDialog(this, transparentProgressDialog);
        if (nabException.getErrorCode() == 37) {
            Intent loginIntent = new Intent(this, WifiLogin.class);
            loginIntent.putExtra("service_call", lastAction.toString());
            startActivityForResult(loginIntent, 37);
        } else {

            // A new displayer is made for each failure; the posted runnable reads it on the UI
            // thread.
            errorDisplayer = mErrorDisplayerFactory.newErrorDisplayer(this);

            mDialogFactory.dismissDialog(this, progressDialog);

            runOnUiThread(new ContactsActivity$5(this, nabException));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After Wi-Fi login, the action name comes back in the result intent's service_call extra
        // and must match a NabActions constant, or valueOf throws IllegalArgumentException. Only
        // SYNCHRONIZE gets parameters (a forced full sync); any other action is retried with null.
        if (requestCode == 37
                && resultCode == RESULT_OK) {
            HashMap<String, Object> params = null;
            NabActions nextAction = NabActions.valueOf(data.getStringExtra("service_call"));
            switch (nextAction) {
                case SYNCHRONIZE:
                    params = new HashMap<String, Object>();
                    params.put("FORCEFULL_SYNC", true);
                    break;

                default:
                    break;
            }
            lastAction = nextAction;
            syncServiceHandler.makeServiceCall(nextAction, params);
        } else if (resultCode == RESULT_OK && requestCode == 3) {
            for (ContactsActivity$FragmentParams param: fragmentParams){
                if (param.headerTag.equals("CONTACTS")){
                    ((ContactListFragmentCursor)param.fragment).refresh();
                    break;
                }
            }

        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void setUpViews(Constants.AuthResponseStage isAllSetup, boolean isIntentRefresh) {
        if (mUIInitialised) {
            isAllSetup = Constants.AuthResponseStage.ALL_PASS;
        } else if (isIntentRefresh && mUIInitialised
                && !mOfflineModeRefreshed) {
            mOfflineModeRefreshed = true;
        }
    }


    @Override
    protected void refreshViews(boolean fromSync) {

    }

    public final String getSubtitle() {
        return null;
    }

    public final boolean isAuthRequiredFor(int item) {
        return false;
    }


    @Override
    public final void goBack() {
        finish();
    }

    @Override
    public final Activity getActivity() {
        return this;
    }

    public final void onFragmentReady() {
    }

    public final String getFragmentTag() {
        return null;
    }

    public final QueryDto getQueryFor(String query) {
        return null;
    }

    @Override
    public final boolean isDiskCacheEnabled() {
        return true;
    }

    @Override
    public final void onActionModeChanged(boolean busy) {

    }

    /**
     * Reports active until finish() has been called.
     */
    public final boolean isActive() {
        return !isFinishing();
    }

    public final void onLoadFailed() {
    }

    public final void onReloadFromRemote() {
    }

    public final void onSyncStateChanged(boolean syncState) {
    }

    @Override
    public String getActionTag() {
        return mIntentActivityManager.getActionTag();
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Each selection builds a new pager fragment that replaces the content root. adapter_type
        // is the headerTag at this dropdown position, and the selection flags are added only when
        // true.
        Bundle bundle = new Bundle();
        bundle.putString("adapter_type", fragmentParams[itemPosition].headerTag);
        if (selectRecipients) {
            bundle.putBoolean("select_recipients", selectRecipients);
        }
        if (addContactsShare) {
            bundle.putBoolean("add_contacts_share", addContactsShare);
        }
        Fragment fragment = new AbsContactsViewPager();
        fragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(android.R.id.content, fragment);
        transaction.commit();

        return true;
    }

    /**
     * When tab menus are disabled, the menu id becomes 0 instead of the given resource.
     */
    private ContactsActivity$FragmentParams createFragmentParams(String label, String headerTag, byte adapterType, byte layoutType, int menuId, Fragment fragment) {
        return new ContactsActivity$FragmentParams(this, label, headerTag, adapterType, layoutType,
                !mApiConfigManager.isTabMenuDisabled() ? menuId : 0, fragment);
    }

    private boolean isDualPane() {
        // Dual-pane is decided by boolean resource ay, so it follows whichever resource value the
        // current configuration selects.
        return getResources().getBoolean(R.bool.ay);
    }

    private String[] getNavigationTitles() {
        // Titles share the order of fragmentParams, so dropdown position i shows the label of
        // entry i.
        String[] navigationTitles = new String[fragmentParams.length];
        int i = 0;
        for (ContactsActivity$FragmentParams param : fragmentParams) {
            navigationTitles[i++] = param.label;
        }
        return navigationTitles;
    }

    private void showInfoDialog(String title, String msg, String positiveBtn,
                                      String negativeBtn, DialogInterface.OnClickListener onPositive) {

        // Skipped while the activity is finishing. Every dialog shown this way gets the same
        // negative-button listener, and alertDialog then refers to it, replacing any earlier
        // reference.
        if (!isFinishing()) {
            DialogDetails details = new DialogDetails(this,
                    DialogDetails.MessageType.INFORMATION, title, msg,
                    positiveBtn, onPositive, negativeBtn, null);
            details.setNegativeButtonListener(new ContactsActivity$6(this));
            alertDialog = mDialogFactory.createDialog(details);
            alertDialog.setCancelable(true);
            alertDialog.setOwnerActivity(this);
            alertDialog.show();
        }

    }

    /**
     * This is a field initializer, so the receiver exists before onCreate may register it.
     */
    private BroadcastReceiver sendFinishReceiver = new ContactsActivity$9(this);

    @Override
    public void onDestroy() {
        // Releases the preference listener and the local receiver; the receiver is unregistered
        // even on paths where onCreate did not register it.
        mSyncAllNowMenuHelper.unregisterPreferenceListener();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sendFinishReceiver);
        super.onDestroy();
    }
}
