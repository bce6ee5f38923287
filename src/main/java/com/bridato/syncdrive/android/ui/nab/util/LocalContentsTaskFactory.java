package com.bridato.syncdrive.android.ui.nab.util;

import android.content.Context;
import android.os.Handler;

import com.bridato.syncdrive.android.model.gui.description.local.LocalDescriptionChecker;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;

/** Makes the task that counts the device's content per data class. */
public class LocalContentsTaskFactory {

    private final Context context;
    private final Log log;
    private final Provider<LocalDescriptionChecker> localDescriptionCheckerProvider;

    @Inject
    public LocalContentsTaskFactory(Context context, Log log,
            Provider<LocalDescriptionChecker> localDescriptionCheckerProvider) {
        this.context = context;
        this.log = log;
        this.localDescriptionCheckerProvider = localDescriptionCheckerProvider;
    }

    public LocalContentsTask newLocalContentsTask(Handler handler) {
        return new LocalContentsTask(context, log, localDescriptionCheckerProvider, handler);
    }
}
