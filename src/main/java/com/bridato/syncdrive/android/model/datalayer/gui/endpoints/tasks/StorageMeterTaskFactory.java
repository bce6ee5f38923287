package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.bridato.syncdrive.android.model.datalayer.api.dv.user.UsageManager;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.store.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * Makes storage meter tasks; the callback (may be null) hears of the use read.
 */
public class StorageMeterTaskFactory {

    private final UsageManager usageManager;
    private final PreferencesEndPoint preferences;
    private final Log log;

    @Inject
    public StorageMeterTaskFactory(UsageManager usageManager, PreferencesEndPoint preferences, Log log) {
        this.usageManager = usageManager;
        this.preferences = preferences;
        this.log = log;
    }

    public StorageMeterTask create(AbstractGuiCallback<long[]> callback) {
        return new StorageMeterTask(usageManager, preferences, log, callback);
    }
}
