package com.torsavio.android.handler;

import android.text.TextUtils;

import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;

/**
 * Runs before the other handlers of its topics; sp/action/verify succeeds only for an account that
 * holds a NAB token, and fails with code 33 (no account) otherwise.
 */
public class VerificationHandler extends AbstractHandler {

    public VerificationHandler() {
        super("sp/action/verify/complete");
    }

    @Override
    protected void handleEventInternal(Event event, ServiceReference ref) throws SyncplatformServiceException {
        if ("sp/action/verify".equals(event.getTopic())) {
            String accountName = (String) event.getProperty("accountName");
            if (accountName == null || TextUtils.isEmpty(readFromAccountsPrefs("nabToken", accountName))) {
                throw new SyncplatformServiceException(33, "account not verified");
            }
        }
    }
}
