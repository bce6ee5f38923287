package com.bridato.syncdrive.android.ui.nab;

import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandlerFactory;
import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.bridato.syncdrive.android.ui.nab.util.UndoUtil;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Opened from the "contacts snapshot found" notification: fetches the snapshot of the contacts
 * and opens the contact history, where a day can be rolled back to.
 */
public class ContactSnapshotFoundActivity extends NabBaseActivity implements NabResultHandler {

    @Inject
    NabSyncServiceHandlerFactory mNabSyncServiceHandlerFactory;
    @Inject
    ErrorDisplayFactory mErrorDisplayFactory;

    @Override
    public void initView() {
        showProgressDialog(getString(R.string.contact_snapshot_ticker));
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("PACKAGE_NAME", getPackageName());
        mNabSyncServiceHandlerFactory.newNabSyncServiceHandler(this).makeServiceCall(NabActions.SNAPSHOT, params);
    }

    @Override
    public void onNabCallSuccess(NabActions action, Map<String, Object> result) {
        dismissProgressDialog();
        if (action == NabActions.SNAPSHOT) {
            UndoUtil.setShowUndoButton(false);
            mActivityLauncher.launchContactHistoryActivity(this, result);
            finish();
        }
    }

    @Override
    public void onNabCallFail(final NabException exception) {
        dismissProgressDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mErrorDisplayFactory.newErrorDisplayer(ContactSnapshotFoundActivity.this).showErrorDialog(exception);
            }
        });
    }
}
