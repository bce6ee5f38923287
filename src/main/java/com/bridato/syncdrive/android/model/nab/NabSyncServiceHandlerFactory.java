package com.bridato.syncdrive.android.model.nab;

import android.content.Context;

import com.bridato.syncdrive.android.model.nab.Util.NabContactsUtil;
import com.bridato.syncdrive.android.model.nab.Util.NabUtil;
import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * Creates the NabSyncServiceHandler of a screen, which reports to that screen.
 */
public class NabSyncServiceHandlerFactory {

    private final Context context;
    private final Log log;
    private final NabUtil nabUtil;
    private final NabContactsUtil nabContactsUtil;

    @Inject
    public NabSyncServiceHandlerFactory(Context context, Log log, NabUtil nabUtil, NabContactsUtil nabContactsUtil) {
        this.context = context;
        this.log = log;
        this.nabUtil = nabUtil;
        this.nabContactsUtil = nabContactsUtil;
    }

    public NabSyncServiceHandler newNabSyncServiceHandler(NabResultHandler resultHandler) {
        return new NabSyncServiceHandler(context, log, nabUtil, resultHandler, nabContactsUtil);
    }
}
