/*
 * Shows the account's registered device endpoints and lets the user remove one. onCreate requests
 * GET_END_POINT_DETAIL through the NAB sync service handler. onNabCallSuccess then splits the
 * returned endpoints into this phone's own endpoint, matched by telephony device id and shown in
 * the header layout, and the other endpoints, listed in the ListView with endpointsList kept
 * index-aligned to the rows. Clicking the header or a row asks for confirmation and then sends
 * DELETE_END_POINT_DETAIL; the static isCurrentDevice flag and removePosition tell the success
 * callback which delete finished. Deleting this phone's endpoint outside the provisioning flow
 * leads to logout and an app reset, and the RESET_APP result closes the activity.
 */
package com.bridato.syncdrive.android.ui.nab.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.torsavio.android.wsgModel.Endpoint;
import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionChecker;
import com.bridato.syncdrive.android.model.gui.description.local.LocalMediaScanner;
import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandlerFactory;
import com.bridato.syncdrive.android.model.nab.Util.AsyncTaskHandler;
import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.bridato.syncdrive.android.model.nab.Util.NabUtil;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.widget.TransparentProgressDialog;
import com.bridato.syncdrive.android.ui.nab.NabBaseActivity;
import com.bridato.syncdrive.android.ui.nab.adapters.DeviceMangementAdapter;
import com.bridato.syncdrive.android.ui.util.LogOutTaskFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Acts as its own NAB result handler, so every call made through syncServiceHandler reports back
 * to onNabCallSuccess or onNabCallFail on this instance.
 */
public class DevicemangementActivity extends NabBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, NabResultHandler {

    private static final String TAG = DevicemangementActivity.class
            .getName();

    private DeviceMangementAdapter deviceMangementAdapter;

    /**
     * Header row for this phone's own endpoint; it is hidden in the provisioning flow and, when
     * tapped, offers to delete that endpoint.
     */
    RelativeLayout currentDevicelayout;

    ListView list;

    TextView cureentDeviceName;

    TextView cureentDeviceContacts;

    TelephonyManager manager;

    /**
     * Read from the IS_FROM_PROVISION_FLOW intent extra. When true the header is hidden, and a
     * successful delete finishes the activity instead of keeping it open.
     */
    boolean isFromProvisionFlow;

    @Inject
    NabUiUtils mNabUiUtils;

    @Inject
    ErrorDisplayFactory mErrorDisplayerFactory;

    @Inject
    DialogFactory mDialogFactory;

    @Inject
    NabSyncServiceHandlerFactory mNabSyncServiceHandlerFactory;

    @Inject
    LogOutTaskFactory mLogOutTaskFactory;

    @Inject
    SyncConfigurationPrefHelper mSyncConfigurationPrefHelper;

    @Inject
    Provider<LocalDescriptionChecker> mLocalDescriptionCheckerProvider;

    @Inject
    ErrorDisplayFactory mErrorDisplayFactory;

    @Inject
    ToastFactory mToastFactory;

    @Inject
    LocalMediaScanner mLocalMediaScanner;

    @Inject
    NabUtil mNabUtil;
    @Inject
    AsyncTaskHandler mAsyncTaskHandler;

    TransparentProgressDialog transparentProgressDialog;
    /**
     * Static, so it is shared by all instances. It is set true before deleting this phone's
     * endpoint and false before deleting a listed one, and onNabCallSuccess reads it to choose
     * what happens after the delete.
     */
    static boolean isCurrentDevice;
    /**
     * Endpoints shown in the list, kept in the same order as devices and devicesSubTitle, so one
     * row position indexes all three lists.
     */
    ArrayList<Endpoint> endpointsList;
    ArrayList<String> devices;
    ArrayList<String> devicesSubTitle;
    String[] devicesString;
    String[] devicesSubTitleString;
    static final String CONTACTS_TXT = "contacts";
    ErrorDisplayer errorDisplayer;
    NabSyncServiceHandler syncServiceHandler;
    /**
     * Id and type of the endpoint that matches this phone, filled from the GET_END_POINT_DETAIL
     * result; they stay null until that result arrives.
     */
    String currentDeviceEndPointID;
    String CurrentDeviceType;
    /**
     * Row picked for deletion, recorded when the delete request is sent and used by the
     * DELETE_END_POINT_DETAIL success branch to drop that row.
     */
    int removePosition;

    /**
     * onCreate method instantiates views and NAB handler object.
     */

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aZ);
        this.endpointsList = new ArrayList<Endpoint>();
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            setSupportProgressBarIndeterminateVisibility(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setLogo(R.drawable.M);
            actionBar.setTitle(getResources().getString(R.string.fs));
            actionBar.setIcon(R.drawable.M);
            actionBar.setDisplayShowCustomEnabled(false);
        }
        final Intent i = getIntent();
        this.isFromProvisionFlow = i.getBooleanExtra("IS_FROM_PROVISION_FLOW", false);
        this.cureentDeviceName = (TextView) findViewById(R.id.du);
        this.cureentDeviceContacts = (TextView) findViewById(R.id.dv);
        // Registers this activity as the result handler, so the GET request below reports back
        // through onNabCallSuccess or onNabCallFail.
        this.syncServiceHandler = this.mNabSyncServiceHandlerFactory.newNabSyncServiceHandler(this);
        this.transparentProgressDialog = new TransparentProgressDialog(this);
        this.devicesString = getResources().getStringArray(R.array.m);
        this.devicesSubTitleString = getResources().getStringArray(R.array.m);
        this.devices = new ArrayList<String>();
        this.devicesSubTitle = new ArrayList<String>();
        // The adapter wraps the same devices and devicesSubTitle lists that the success callback
        // fills; they start empty, so the list stays blank until the endpoint details arrive.
        this.deviceMangementAdapter = new DeviceMangementAdapter(this, R.layout.ba, this.devices, this.devicesSubTitle);
        this.list = (ListView) findViewById(android.R.id.list);
        this.list.setAdapter(this.deviceMangementAdapter);
        this.list.setOnItemClickListener(this);
        // The non-cancelable progress dialog covers the screen until a NAB callback dismisses it.
        this.transparentProgressDialog.show();
        this.transparentProgressDialog.setCancelable(false);
        Map<String, Object> params = new HashMap<String, Object>();
        // Sent with an empty parameter map; the endpoint list comes back in the result's
        // endpointList entry.
        this.syncServiceHandler.makeServiceCall(NabActions.GET_END_POINT_DETAIL, params);
        this.currentDevicelayout = (RelativeLayout) findViewById(R.id.dt);
        //hide image and text of current device screen when it fires from provisioning flow
        if (this.isFromProvisionFlow) {
            this.currentDevicelayout.setVisibility(View.GONE);
        } else {
            this.currentDevicelayout.setVisibility(View.VISIBLE);
        }
        // Tapping the header asks for confirmation before deleting this phone's own endpoint.
        this.currentDevicelayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                final DialogDetails dialog = new DialogDetails(DevicemangementActivity.this,
                        DialogDetails.MessageType.INFORMATION,
                        getResources().getString(R.string.fw),
                        getResources().getString(R.string.fv),
                        getResources().getString(R.string.fw),
                        null, getResources().getString(R.string.cN), null);
                dialog.setPositiveClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                            final int which) {
                        DevicemangementActivity.this.transparentProgressDialog.dismiss();
                        DevicemangementActivity.this.transparentProgressDialog.show();
                        DevicemangementActivity.this.transparentProgressDialog.setCancelable(false);
                        // Marks the pending delete as this phone's own, so the success branch
                        // shows the reset prompt instead of removing a list row.
                        DevicemangementActivity.isCurrentDevice = true;
                        Map<String, Object> params = new HashMap<String, Object>();
                        // Uses the id and type saved when the GET result matched this phone.
                        params.put("endpointId", DevicemangementActivity.this.currentDeviceEndPointID);
                        params.put("endpointType", DevicemangementActivity.this.CurrentDeviceType);
                        DevicemangementActivity.this.syncServiceHandler.makeServiceCall(NabActions.DELETE_END_POINT_DETAIL,
                                params);
                    }
                });
                final CustomAlertDialog backAlertDialog = DevicemangementActivity.this.mDialogFactory.createDialog(dialog);
                backAlertDialog.setOwnerActivity(DevicemangementActivity.this);
                backAlertDialog.setCancelable(false);
                // A BadTokenException from show is swallowed, so the click does not crash when the
                // window cannot host the dialog; the dialog simply does not appear.
                try {
                    backAlertDialog.show();
                } catch (WindowManager.BadTokenException e) {
                    //nothing to do
                }

            }
        });
        // Used in the GET result to read this phone's device id and compare it with the endpoint
        // ids.
        this.manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Intitialiaze all the view.
     */
    @Override
    public void initView() {
        //Not required here
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * It listens to click event from ListView items
     */
    @Override
    public void onItemClick(final AdapterView<?> av, final View v, final int position,
            final long id) {
        // Shows the same confirmation dialog as the header, but confirming deletes the endpoint at
        // the clicked row.
        final DialogDetails dialog = new DialogDetails(DevicemangementActivity.this,
                DialogDetails.MessageType.INFORMATION,
                getResources().getString(R.string.fw),
                getResources().getString(R.string.fv),
                getResources().getString(R.string.fw),
                null, getResources().getString(R.string.cN), null);
        dialog.setPositiveClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                DevicemangementActivity.this.transparentProgressDialog.show();
                DevicemangementActivity.isCurrentDevice = false;
                Map<String, Object> params = new HashMap<String, Object>();
                // The row position indexes endpointsList directly, which works because that list
                // is filled in step with the adapter's devices list.
                String endpointID = DevicemangementActivity.this.endpointsList.get(position).getEndpointId();
                String endpointType = DevicemangementActivity.this.endpointsList.get(position).getEndpointType();
                params.put("endpointId", endpointID);
                params.put("endpointType", endpointType);
                DevicemangementActivity.this.syncServiceHandler.makeServiceCall(NabActions.DELETE_END_POINT_DETAIL,
                        params);
                // Saved for the success callback, which removes this row once the delete call
                // succeeds.
                DevicemangementActivity.this.removePosition = position;
            }
        });
        final CustomAlertDialog backAlertDialog = this.mDialogFactory.createDialog(dialog);
        backAlertDialog.setOwnerActivity(this);
        backAlertDialog.setCancelable(false);
        try {
            backAlertDialog.show();
        } catch (WindowManager.BadTokenException e) {
            //nothing to do
        }
    }

    @Override
    public void onClick(final View view) {
        //Not required here
    }

    @Override
    public void onNabCallSuccess(NabActions action, Map<String, Object> result) {
        // Dismissed first for every action, before the action-specific handling below.
        this.transparentProgressDialog.dismiss();
        switch (action) {
            case GET_END_POINT_DETAIL:
                this.mLog.d(TAG, "onNabCallSuccess Device Mangement data sent! ");
                try {
                    final List<Endpoint> endPointDetailsList = (List<Endpoint>) result.get("endpointList");
                    // Endpoints of type google.portal are skipped. The rest have their id prefix
                    // stripped, and only the cloud and cloud.tablet types are shown, either in the
                    // header when they match this phone or in the list otherwise.
                    for (int index = 0; index < endPointDetailsList.size(); index++)
                    {
                        if (!endPointDetailsList.get(index).getEndpointType().equals("google.portal")) {
                            // For example, an id of 14 characters leaves its last 5 characters for
                            // the comparison; an id shorter than 9 characters throws, and the
                            // catch below ends the loop.
                            String endpointEsnNumber = endPointDetailsList.get(index).getEndpointId();
                            // skip the 9-character prefix in front of the device id
                            endpointEsnNumber = endpointEsnNumber.substring(9,
                                    endpointEsnNumber.length());
                            if ((endPointDetailsList.get(index).getEndpointType().equals("cloud")) ||
                                    (endPointDetailsList.get(index).getEndpointType().equals("cloud.tablet"))) {

                                String deviceId = this.manager.getDeviceId();
                                // On a match, this endpoint's name and contact count fill the
                                // header, and its id and type are kept for a header delete; it is
                                // not added to the list.
                                if (endpointEsnNumber.equals(deviceId)) {
                                    if (endPointDetailsList.get(index).getDeviceName() != null) {
                                        this.cureentDeviceName.setText(endPointDetailsList.get(index).getDeviceName());
                                    }
                                    if (endPointDetailsList.get(index).getAttributes().containsKey(CONTACTS_TXT)) {
                                        this.cureentDeviceContacts.setText(endPointDetailsList.get(index).getAttributes()
                                                .get(CONTACTS_TXT)
                                                + " " + getResources().getString(R.string.ex));
                                    } else {
                                        // An endpoint with no contacts attribute is shown with a
                                        // count of 0.
                                        this.cureentDeviceContacts.setText("0 "
                                                + getResources().getString(R.string.ex));
                                    }
                                    this.currentDeviceEndPointID = endPointDetailsList.get(index).getEndpointId();
                                    this.CurrentDeviceType = endPointDetailsList.get(index).getEndpointType();

                                } else {
                                    // keep endpointsList aligned with the positions of the listed devices
                                    this.endpointsList.add(endPointDetailsList.get(index));
                                    if (endPointDetailsList.get(index).getDeviceName() != null) {
                                        this.devices.add(endPointDetailsList.get(index).getDeviceName());
                                    } else {
                                        // The empty string keeps devices the same length as
                                        // endpointsList when the name is missing.
                                        this.devices.add("");
                                    }
                                    if (endPointDetailsList.get(index).getAttributes().containsKey(CONTACTS_TXT)) {
                                        this.devicesSubTitle.add(endPointDetailsList.get(index).getAttributes()
                                                .get(CONTACTS_TXT)
                                                + " " + getResources().getString(R.string.ex));
                                    } else {
                                        this.devicesSubTitle.add("0 " + getResources().getString(R.string.ex));
                                    }
                                }

                            }
                        }
                    }
                    // Rebuilds the adapter over the filled lists so the list view shows the new
                    // rows.
                    this.deviceMangementAdapter = new DeviceMangementAdapter(this, R.layout.ba,
                            this.devices, this.devicesSubTitle);
                    this.list = (ListView) findViewById(android.R.id.list);
                    this.list.setAdapter(this.deviceMangementAdapter);
                    this.list.setOnItemClickListener(this);
                } catch (Exception e) {
                    e.getMessage();
                }
                break;
            case DELETE_END_POINT_DETAIL:
                // This phone's own endpoint was deleted outside provisioning, so a reset prompt is
                // shown; the return skips the row removal because no row was chosen.
                if (isCurrentDevice && !this.isFromProvisionFlow) {
                    final DialogDetails dialog = new DialogDetails(this, DialogDetails.MessageType.INFORMATION, getResources().getString(R.string.fy),
                            getResources().getString(R.string.fx), getResources().getString(R.string.fy), null, null, null);
                    dialog.setPositiveClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            DevicemangementActivity.this.transparentProgressDialog.show();
                            // Confirming starts logout and the app reset; the RESET_APP result
                            // later finishes this activity.
                            resetApp();
                        }
                    });
                    final CustomAlertDialog backAlertDialog = this.mDialogFactory.createDialog(dialog);
                    backAlertDialog.setOwnerActivity(this);
                    backAlertDialog.setCancelable(false);
                    try {
                        backAlertDialog.show();
                    } catch (WindowManager.BadTokenException e) {
                        //nothing to do
                    }
                    return;
                }
                // Both text values of the deleted row are passed to the adapter's remove, and
                // endpointsList drops the same index so later positions stay aligned.
                this.deviceMangementAdapter.remove(this.devices.get(this.removePosition));
                this.deviceMangementAdapter.remove(this.devicesSubTitle.get(this.removePosition));
                this.endpointsList.remove(this.removePosition);
                this.deviceMangementAdapter.notifyDataSetChanged();
                // Outside provisioning the activity stays open. In provisioning the case falls
                // through to RESET_APP and the activity finishes.
                if (!this.isFromProvisionFlow) {
                    return;
                }
            case RESET_APP:
                finish();
                break;
            // Any other action is ignored.
            default:
                return;
        }
    }

    /**
     * Starts the logout task, runs a LocalContentsTask through the async handler, and requests
     * RESET_APP, whose success finishes the activity; the logout outcome comes back separately
     * through the receiver in runLogoutTask.
     */
    final void resetApp() {
        runLogoutTask();
        this.transparentProgressDialog.show();
        this.mAsyncTaskHandler.executeAsyncTask(new LocalContentsTask(
                getApplicationContext(), this.mLog,
                this.mLocalDescriptionCheckerProvider, null), new Void[0]);

        syncServiceHandler.makeServiceCall(NabActions.RESET_APP, null);
    }

    private void runLogoutTask() {
        // Built with a null Handler, so onReceiveResult runs on whichever thread sends the result
        // instead of being posted to a particular looper.
        final ResultReceiver resultReceiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(final int resultCode, final Bundle resultData) {
                // When the logout task reports back, the application is told the user logged out
                // and local media are rescanned.
                super.onReceiveResult(resultCode, resultData);
                ((SyncDrive) DevicemangementActivity.this.getApplication()).onUserLoggedOut();
                DevicemangementActivity.this.mLocalMediaScanner.rescan();
            }
        };
        // Creates the logout task with the application context and the receiver above, and starts
        // it at once.
        this.mLogOutTaskFactory.create(getApplicationContext(), true, resultReceiver).execute();
    }

    @Override
    public void onNabCallFail(final NabException nabException) {
        // The progress dialog is dismissed directly and again through the dialog factory before
        // the error for the failed call is shown.
        this.transparentProgressDialog.dismiss();
        this.mLog.d(TAG, "onNabCallFail ");
        this.mDialogFactory.dismissDialog(this, this.transparentProgressDialog);
        this.errorDisplayer = this.mErrorDisplayerFactory.newErrorDisplayer(this);
        // The error dialog is posted with runOnUiThread, so it can be shown whichever thread
        // delivers the failure.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DevicemangementActivity.this.errorDisplayer.showErrorDialog(nabException);
            }
        });
    }
}
