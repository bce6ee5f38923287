package com.bridato.syncdrive.android.model.nab.Util;

import android.app.Dialog;
import android.content.Context;

import com.torsavio.android.sync.rpc.OperationResult;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.SyncManagerClientHelper;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils.ContactsSyncCallback;
import com.minonia.util.Log;

import java.util.HashMap;

/**
 * The contacts part of a backup: synchronizes the contacts through the contacts service and tells
 * the callback whether it finished or was aborted. A progress dialog, if given, is closed at the end.
 */
public class SyncContactsTask extends AsyncTask<Void, Void, Boolean> {

    static final String TAG = "SyncContactsTask";

    private final Context context;
    private final NabUtil nabUtil;
    private final ContactsSyncCallback callback;
    private final Dialog dialog;
    private final ApiConfigManager apiConfigManager;

    public SyncContactsTask(Log log, Context context, NabUtil nabUtil, ContactsSyncCallback callback,
            ApiConfigManager apiConfigManager) {
        this(log, context, nabUtil, callback, null, apiConfigManager);
    }

    public SyncContactsTask(Log log, Context context, NabUtil nabUtil, ContactsSyncCallback callback, Dialog dialog,
            ApiConfigManager apiConfigManager) {
        super(log);
        this.context = context.getApplicationContext();
        this.nabUtil = nabUtil;
        this.callback = callback;
        this.dialog = dialog;
        this.apiConfigManager = apiConfigManager;
    }

    /** Runs the task; the progress dialog, if any, shows meanwhile. */
    public final void execute() {
        if (dialog != null) {
            dialog.show();
        }
        super.execute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (!apiConfigManager.isContactsBackupSupported() || !nabUtil.isStateProvisioned()) {
            mLog.d(TAG, "contacts sync not possible: not supported or not provisioned");
            return false;
        }
        SyncManagerClientHelper helper = new SyncManagerClientHelper(context);
        try {
            OperationResult result = helper.getSyncManager().initiateSyncNow(new HashMap<String, Object>(), null, null);
            return result != null && (result.getCode() == 0 || result.getCode() == 2);
        } catch (NabException e) {
            mLog.w(TAG, "contacts sync failed: %d", e.getErrorCode());
            return false;
        } finally {
            helper.unbindSyncManager();
        }
    }

    @Override
    protected void onPostExecute(Boolean finished) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (Boolean.TRUE.equals(finished)) {
            callback.onContactsSyncFinished();
        } else {
            callback.onContactsSyncAborted();
        }
    }

    @Override
    protected void onCancelled() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        callback.onContactsSyncAborted();
    }
}
