package com.bridato.syncdrive.android.ui.util;

import android.content.Context;
import android.os.ResultReceiver;

import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.minonia.util.Log;

import javax.inject.Inject;

/** Makes the task that logs the user out and wipes the app's data. */
public class LogOutTaskFactory {

    private final Log log;
    private final AuthenticationStorage authenticationStorage;

    @Inject
    public LogOutTaskFactory(Log log, AuthenticationStorage authenticationStorage) {
        this.log = log;
        this.authenticationStorage = authenticationStorage;
    }

    /** A logout that also resets the contacts (NAB) state. */
    public LogOutTask create(Context context, boolean clearSessionHashtable, ResultReceiver receiver) {
        return create(context, clearSessionHashtable, receiver, true);
    }

    public LogOutTask create(Context context, boolean clearSessionHashtable, ResultReceiver receiver,
            boolean clearNab) {
        return new LogOutTask(log, authenticationStorage, context, clearSessionHashtable, receiver, clearNab);
    }
}
