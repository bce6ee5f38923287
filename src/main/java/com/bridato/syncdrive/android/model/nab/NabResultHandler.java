package com.bridato.syncdrive.android.model.nab;

import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.Util.NabActions;

import java.util.Map;

/** Receives the outcome of a NabSyncServiceHandler call on the main thread. */
public interface NabResultHandler {

    void onNabCallSuccess(NabActions action, Map<String, Object> result);

    void onNabCallFail(NabException exception);
}
