package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import android.os.AsyncTask;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.UsageManager;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.store.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

/**
 * Reads the cloud storage use and keeps it in the preferences ("onlineStorageUsed",
 * "onlineStorageAll", in bytes), where the storage meter and quota screens read it.
 */
public class StorageMeterTask extends AsyncTask<Void, Void, long[]> {

    private static final String TAG = "StorageMeterTask";
    private static volatile long lastUpdateTime;

    private final UsageManager usageManager;
    private final PreferencesEndPoint preferences;
    private final Log log;
    private final AbstractGuiCallback<long[]> callback;
    private ModelException error;

    StorageMeterTask(UsageManager usageManager, PreferencesEndPoint preferences, Log log,
            AbstractGuiCallback<long[]> callback) {
        this.usageManager = usageManager;
        this.preferences = preferences;
        this.log = log;
        this.callback = callback;
    }

    /** When the use was last read, in ms since 1970; 0 before the first time. */
    public static long getLastUpdateTime() {
        return lastUpdateTime;
    }

    @Override
    protected long[] doInBackground(Void... params) {
        try {
            long[] usage = usageManager.getUsage();
            preferences.putLong("onlineStorageUsed", usage[0]);
            preferences.putLong("onlineStorageAll", usage[1]);
            lastUpdateTime = System.currentTimeMillis();
            return usage;
        } catch (ModelException e) {
            log.warn(TAG, "storage use not read: %s", e.getCode());
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(long[] usage) {
        if (callback != null) {
            if (usage != null) {
                callback.onSuccess(usage);
            } else {
                callback.onError(error);
            }
        }
    }
}
