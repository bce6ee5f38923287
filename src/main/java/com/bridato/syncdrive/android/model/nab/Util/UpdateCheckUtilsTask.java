package com.bridato.syncdrive.android.model.nab.Util;

import android.content.Context;
import android.content.res.Resources;

import com.bridato.syncdrive.android.model.R;
import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.SyncManagerClientHelper;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.util.sync.UpdateCheckCallback;
import com.minonia.util.Log;

/**
 * The update check before a backup. A forced check (the scheduled backup) asks the contacts service
 * whether a mandatory update is out; the callback then hears whether one is needed, or that the
 * check failed. Without NAB, or when the check is not forced, no update is needed.
 */
public class UpdateCheckUtilsTask extends AsyncTask<Void, Void, Boolean> {

    static final String TAG = "UpdateCheckUtilsTask";

    private final Context context;
    private final UpdateCheckCallback callback;
    private final boolean isForceCheckCall;
    private final Resources resources;

    public UpdateCheckUtilsTask(Log log, Context context, UpdateCheckCallback callback, boolean isForceCheckCall,
            Resources resources) {
        super(log);
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.isForceCheckCall = isForceCheckCall;
        this.resources = resources;
    }

    /** True when an update is needed, false when not, null when the check failed. */
    @Override
    protected Boolean doInBackground(Void... params) {
        if (!isForceCheckCall || !resources.getBoolean(R.bool.nab_is_enabled)) {
            return false;
        }
        SyncManagerClientHelper helper = new SyncManagerClientHelper(context);
        try {
            return helper.getSyncManager().checkForUpgrade(true);
        } catch (NabException e) {
            // Code 14 is the service's "update required"; anything else is a failed check.
            if (e.getErrorCode() == 14) {
                return true;
            }
            mLog.w(TAG, "update check failed: %d", e.getErrorCode());
            return null;
        } finally {
            helper.unbindSyncManager();
        }
    }

    @Override
    protected void onPostExecute(Boolean updateNeeded) {
        if (updateNeeded == null) {
            callback.onUpgradeVersionFailed();
        } else {
            callback.onUpdateCheckFinished(updateNeeded);
        }
    }
}
