/*
 * Lists per-day contact-history snapshots taken from the intent's "snapshotExtras" parcel. Tapping
 * a row starts a progress dialog and asks the sync service for ADD_ALL_SNAPSHOTS with the row
 * position and the day-position list. The answer returns through the NabResultHandler callbacks.
 * On success the returned change list is stored in NabUtil and the snapshot details screen opens
 * for the matching day. On failure an error dialog is shown on the UI thread. Pressing back clears
 * NabUtil's snapshot map.
 */
package com.bridato.syncdrive.android.ui.nab;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandlerFactory;
import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.bridato.syncdrive.android.model.nab.Util.NabUtil;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.widget.TransparentProgressDialog;
import com.bridato.syncdrive.android.ui.nab.adapters.ContactHistoryAdapter;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayer;
import com.bridato.syncdrive.android.ui.nab.util.NabParcellable;
import com.bridato.syncdrive.android.ui.nab.util.UndoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class ContactHistory extends BaseActivity implements NabResultHandler {

    /**
     * Each of these starts empty, so the adapter still gets non-null lists when the parcel has no
     * data.
     */
    private ArrayList noOfContacts = new ArrayList();
    private ArrayList noOfDays = new ArrayList();
    List dayPosition = new ArrayList();
    private String numberDaysForUndo;
    HashMap<String, Object> snapshotExtras;
    private Boolean displayUndoToast;
    TransparentProgressDialog transparentProgressDialog;

    NabSyncServiceHandler syncServiceHandler;
    ErrorDisplayer errorDisplayer;

    @Inject
    NabSyncServiceHandlerFactory mNabSyncServiceHandlerFactory;
    @Inject
    DialogFactory mDialogFactory;
    @Inject
    ActivityLauncher mActivityLauncher;
    @Inject
    ErrorDisplayFactory mErrorDisplayFactory;
    @Inject
    NabUtil mNabUtil;
    @Inject
    ToastFactory mToastManager;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When getExited() is true nothing is set up, so the layout, service handler and progress
        // dialog all stay unset.
        if (!getExited()) {
            syncServiceHandler = mNabSyncServiceHandlerFactory.newNabSyncServiceHandler(this);
            transparentProgressDialog = new TransparentProgressDialog(this);

            Bundle bundle = getIntent().getExtras();
            snapshotExtras = new HashMap<String, Object>();
            // Precondition: "snapshotExtras" must be present as a NabParcellable; its data
            // replaces the map created just above.
            snapshotExtras = (HashMap<String, Object>) ((NabParcellable) bundle
                    .getParcelable("snapshotExtras")).getData();

            // With null data the lists keep their empty defaults and numberDaysForUndo stays null.
            if (snapshotExtras != null) {
                numberDaysForUndo = UndoUtil.getUndoDate();
                noOfDays = (ArrayList) snapshotExtras.get("noOfDays");
                noOfContacts = (ArrayList) snapshotExtras.get("noOfContacts");
                dayPosition = (List) snapshotExtras.get("dayPosition");
                displayUndoToast = (Boolean) snapshotExtras.get("display_undo_toast");
            }

            // The toast shows if either the undo button is enabled or the parcel asked for it
            // explicitly.
            if (UndoUtil.isShowUndoButton() || (null != displayUndoToast && displayUndoToast)) {
                mToastManager.makeText(getText(R.string.re).toString(), Toast.LENGTH_LONG).show();
            }

            setContentView(R.layout.ap);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setLogo(R.drawable.M);
                actionBar.setTitle(R.string.df);
            }

            // initView runs last because the adapter is built from the lists and undo date filled
            // in above.
            initView();
        }
    }

    /**
     * The tapped row position travels as "length" together with the whole dayPosition list; the
     * reply arrives in onNabCallSuccess or onNabCallFail.
     */
    public void callServiceHandler(int length) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("length", length);
        map.put("dayPosition", dayPosition);
        syncServiceHandler.makeServiceCall(NabActions.ADD_ALL_SNAPSHOTS, map);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNabCallSuccess(NabActions action, Map<String, Object> map) {

        // Only ADD_ALL_SNAPSHOTS is acted on; any other action is ignored.
        switch (action) {
        case ADD_ALL_SNAPSHOTS:
            mDialogFactory.dismissDialog(this, transparentProgressDialog);
            // len stays 0 when the map or its "arrayList" is missing, so the first day position is
            // used then.
            int len = 0;
            if ((null != map) && (null != map.get("arrayList"))) {
                mNabUtil.setContactChanges((ArrayList) map
                        .get("arrayList"));
                len = (Integer) map.get("length");
            }
            // The response's "length" picks the day; for example, length 2 opens details for
            // dayPosition.get(2). dayPosition must have an entry at that index.
            mActivityLauncher.launchSnapshotDetailsActivity(this, (Integer) dayPosition.get(len));
            break;

        default:
            break;
        }

    }

    @Override
    public void onNabCallFail(final NabException exception) {

        // The progress dialog is dismissed before the error so the two do not overlap.
        mDialogFactory.dismissDialog(this, transparentProgressDialog);
        errorDisplayer = mErrorDisplayFactory.newErrorDisplayer(this);

        // The error dialog is posted to the UI thread, whichever thread delivered the failure.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                errorDisplayer.showErrorDialog(exception);
            }
        });
    }

    public void initView() {
        ListView listView = (ListView) findViewById(R.id.gA);
        // The adapter also receives the service handler and dialog factory alongside the list
        // data.
        listView.setAdapter(new ContactHistoryAdapter(this, noOfDays, noOfContacts,
                numberDaysForUndo, dayPosition, syncServiceHandler, mDialogFactory));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The progress dialog starts before the service call; the success and failure
                // paths dismiss it.
                transparentProgressDialog.startTpDialog();
                callServiceHandler(position);

            }

        });
        // Dismisses any progress dialog still showing once the list is set up.
        mDialogFactory.dismissDialog(this, transparentProgressDialog);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The snapshot map in NabUtil is cleared after the default back handling runs.
        mNabUtil.clearSnapshotmap();
    }
}
