/*
 * Shows groups of duplicate contacts that arrive in the launching intent's "DEDUPED_LIST" extra,
 * in a list backed by ContactsCleanupAdapter. onCreate has a fixed order: it reads the extra,
 * builds the adapter over that list, and then writes local contact ids into the merged-contact
 * entries of the same list. On each resume, if a boolean resource is set and the intent carries a
 * positive "SIMCONTACTS" count, an information dialog appears, and its positive button opens
 * NabAddContact.
 */
package com.bridato.syncdrive.android.ui.nab;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandlerFactory;
import com.bridato.syncdrive.android.model.nab.Util.NabUtil;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.nab.adapters.ContactsCleanupAdapter;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.bridato.syncdrive.android.ui.nab.util.NabParcellable;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils;

import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class ContactCleanUpDetails extends BaseActivity {

    ListView dedupeList;
    ContactsCleanupAdapter dedupeAdapter;
    /**
     * Holds groups of contact maps; updateContactID casts it to List<List<HashMap<String,
     * Object>>>, so each element must be a list of maps.
     */
    private List dedupeParcelList;
    /**
     * Re-read from the intent on every resume; zero or below keeps the dialog hidden.
     */
    private int simContacts = 0;
    /**
     * Used as the Context for the dialog and for the Intent built inside the anonymous click
     * listener, where "this" would be the listener.
     */
    private Activity context = this;
    /**
     * Replaced each time launchContactCleanUpDialog shows a dialog.
     */
    private CustomAlertDialog alertDialog;
    NabSyncServiceHandler syncServiceHandler;
    public String PACKAGE_NAME;

    @Inject
    NabSyncServiceHandlerFactory mNabSyncServiceHandlerFactory;
    @Inject
    DialogFactory mDialogFactory;
    @Inject
    ActivityLauncher mActivityLauncher;
    @Inject
    ErrorDisplayFactory mErrorDisplayerFactory;
    @Inject
    NabUiUtils mNabUiUtils;
    @Inject
    NabUtil mNabUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView, because findViewById looks the list up in it.
        setContentView(R.layout.aV);
        PACKAGE_NAME = getApplicationContext().getPackageName();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setLogo(R.drawable.M);
            actionBar.setTitle(R.string.ph);
        }

        // getActivityExtras must run first, since initView hands dedupeParcelList to the adapter
        // and updateContactID walks the same list.
        getActivityExtras();
        initView();
        updateContactID();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // This assumes the intent has extras. Bundle.getInt returns 0 for an absent "SIMCONTACTS"
        // key, and that skips the dialog.
        if (getResources().getBoolean(R.bool.i)) {
            simContacts = getIntent().getExtras().getInt("SIMCONTACTS");
            if (simContacts > 0) {
                // The count fills the format string; with 3 SIM contacts, 3 is substituted into
                // the message text.
                String confContent = String.format(getString(R.string.jw), simContacts);
                launchContactCleanUpDialog(getString(R.string.jv), confContent,
                        getString(R.string.ni), null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The extra "no" is set to "dummy_account" for the add-contact
                                // screen.
                                startActivity(new Intent(context, NabAddContact.class).putExtra(
                                        "no",
                                        "dummy_account"));
                            }

                        });
            }
        }
    }

    public void initView() {
        dedupeList = (ListView) findViewById(R.id.dE);
        dedupeAdapter = new ContactsCleanupAdapter(this, mLog, mApiConfigManager, dedupeParcelList);
        dedupeList.setAdapter(dedupeAdapter);
    }

    public void getActivityExtras() {
        // Precondition: the extra is a NabParcellable whose data is a List; otherwise this cast or
        // the parcel lookup fails.
        dedupeParcelList = (List) ((NabParcellable) getIntent().getExtras().getParcelable("DEDUPED_LIST"))
                .getData();
    }

    /**
     * Looks up the local contact id of every merged contact and stores it under "_id".
     */
    public void updateContactID() {
        List<List<HashMap<String, Object>>> groupList = dedupeParcelList;

        for (List<HashMap<String, Object>> child : groupList) {
            StringBuilder mergedContact = new StringBuilder();

            for (HashMap<String, Object> map : child) {
                // The null check comes before equals, so a map without "type" is skipped rather
                // than throwing. Only "merged-contact" maps get an id.
                if (null != map.get("type")
                        && map.get("type").equals("merged-contact")) {
                    // A missing name part becomes an empty string, so the lookup never receives
                    // null.
                    String firstName = (null != map.get("first-name")) ? (String) map
                            .get("first-name") :
                            "";
                    String lastName = (null != map.get("last-name")) ? (String) map
                            .get("last-name") :
                            "";
                    mergedContact.append(firstName).append(" ").append(lastName);
                    // Trimmed names are used for the lookup, and any existing "_id" is
                    // overwritten; for first name "Ann" and no last name the call is
                    // getContactID("Ann", "").
                    map.put("_id", mNabUiUtils.getContactID(firstName.trim(), lastName.trim()));
                }
            }
        }
    }

    private void launchContactCleanUpDialog(String title, String message, String positiveButton,
            String negativeButton, DialogInterface.OnClickListener dialogInterface) {

        // No dialog is created once the activity is finishing, since its window may already be
        // going away.
        if (!isFinishing()) {
            DialogDetails dialogDetails = new DialogDetails(context,
                    DialogDetails.MessageType.INFORMATION,
                    title, message, positiveButton, dialogInterface, negativeButton, null);

            // Cancelling by back or outside touch only dismisses the dialog; the positive action
            // does not run.
            dialogDetails.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });

            alertDialog = mDialogFactory.createDialog(dialogDetails);
            alertDialog.setCancelable(true);
            // Ties the dialog to this activity so it belongs to this screen's lifecycle.
            alertDialog.setOwnerActivity(this);
            alertDialog.show();
        }
    }
}
