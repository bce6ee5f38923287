package com.bridato.syncdrive.android.ui.nab;

import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.Util.NabActions;

import java.util.Map;

/** The handler of a NAB call whose outcome nobody waits for: it ignores both outcomes. */
public class EmptyNabResultHandler implements NabResultHandler {

    @Override
    public void onNabCallSuccess(NabActions action, Map<String, Object> result) {
    }

    @Override
    public void onNabCallFail(NabException exception) {
    }
}
