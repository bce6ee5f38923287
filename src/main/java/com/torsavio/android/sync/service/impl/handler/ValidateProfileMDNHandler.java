/*
 * Checks an access code that the user enters for the profile's phone number. Only events with the
 * "sp/action/validateProfileMDN" topic are processed, and they must carry "param_access_code". The
 * stored phone number becomes the account name, which, with an auth domain header, is added to the
 * event's parameters. The server operation numbered 31 is then run on the event.
 */
package com.torsavio.android.sync.service.impl.handler;

import android.content.Context;

import com.torsavio.android.Session;
import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.handler.AbstractWsgHandler;
import com.torsavio.android.sync.rpc.ErrorCodes;
import com.torsavio.android.sync.utils.SyncServiceConstants;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;
import com.torsavio.dsp.service.prefs.Preferences;

import java.util.Hashtable;

@SuppressWarnings("PMD.CyclomaticComplexity")
public class ValidateProfileMDNHandler extends AbstractWsgHandler implements
        SyncServiceConstants {

    private static final String LOG_TAG = ValidateProfileMDNHandler.class
            .getSimpleName();
    private Context fAndroidContext;
    private boolean isLogEnabled = false;
    private static final String PIN_CODE_CHARS = "0123456789";
    private static final int PIN_LEN = 4;
    private static final int PIN_CODE_CHARS_LEN = PIN_CODE_CHARS.length();
    Preferences sessionPrefs;

    /**
     * Constructor.
     */
    public ValidateProfileMDNHandler() {
        super(null);
    }

    @Override
    protected void handleEventInternal(final Event pEvent,
            final ServiceReference pSvcRef) throws SyncplatformServiceException {
        // Services and the logging flag are fetched again on each event.
        fAndroidContext = (Context) fContext.getService(Context.class.getName());
        final Session session = (Session) fContext.getService(Session.class.getName());
        sessionPrefs = session.getPreferences();

        isLogEnabled = sessionPrefs.getBoolean("log_enabled", false);

        final String lAccountName = pEvent.getTopic();

        // Events with other topics return without any change.
        if ("sp/action/validateProfileMDN".equals(lAccountName)) {
            if (pEvent.getProperties() == null
                    || !pEvent.getProperties().containsKey("param_access_code")) {
                // Status 3 marks failure before the exception is thrown, on both error paths.
                pEvent.setStatus(3);
                throw new SyncplatformServiceException(ErrorCodes.INVALID_PARAMETERS_ERROR);
            } else {
                validateAccessCode(pEvent);
            }
        }
    }

    private void validateAccessCode(final Event pEvent)
            throws SyncplatformServiceException {
        // Without a stored phone number no request is sent and the event fails as an
        // authentication error.
        String accountName = fPreferences.getString("phoneNumber", (String) null);

        if (accountName == null) {
            pEvent.setStatus(3);
            throw new SyncplatformServiceException(ErrorCodes.AUTHENTICATION_ERROR);
        } else {
            pEvent.setProperty("accountName", accountName);
        }

        String accessCode = (String) pEvent.getProperties().get("param_access_code");
        // The log records only whether a code was supplied, never the code itself.
        if (isLogEnabled) {
            log.logDebug(LOG_TAG, "Access Code in Token Handler received: %s  ",
                    accessCode != null);
        }

        Hashtable<String, Object> parameters = pEvent.getProperties();
        parameters.put("accountName", accountName);
        parameters.put("AUTH_DOMAIN_HEADER", "mb.domain");
        // The access code travels to the server inside the event's own properties, alongside the
        // account name and header added just before.
        runWsgOperationForResult(pEvent, 31);
    }

}
