/*
 * Acts as the base for handlers that call the WSG service. Cancel events become a WSG cancel
 * event, and all other events run through the base handler. runWsgOperationForResult sends a
 * request carrying an operation code and returns its first result. It leaves the reply on the
 * caller's event so status and properties reach the response. The remaining helpers check strings,
 * customer and device settings from session preferences and framework properties, and event
 * status, and store returned tokens in the account preferences.
 */
package com.torsavio.android.handler;

import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.wsg.Params;
import com.torsavio.android.wsg.WsgConstants;
import com.torsavio.android.wsg.WsgService;
import com.torsavio.android.wsgModel.Tokens;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;

import java.util.HashMap;
import java.util.Hashtable;

public abstract class AbstractWsgHandler extends AbstractHandler implements
        Params, WsgConstants {

    private static final String STRING_TRUE = "true";

    public AbstractWsgHandler (final String responseTopic) {
        super (responseTopic);
    }

    @Override
    public void handleEvent (final Event event, final ServiceReference ref) {
        if ("sp/action/cancel".equals (event.getTopic ())) {
            fContext.sendEvent (new Event (WsgService.WSG_EVENT_CANCEL,
                    null, null, event.getSource ()));
        } else {
            super.handleEvent (event, ref);
        }
    }

    protected final Object runWsgOperationForResult (Event event,
                                                     final int operation) {
        // Reuses the incoming event's own properties as the request parameters.
        return runWsgOperationForResult (event, operation, event.getProperties ());
    }

    protected final Object runWsgOperationForResult (final Event event,
                                                     final int operation,
                                                     final Hashtable <String, Object> properties) {
        Event wsgEvent = new Event (WsgService.WSG_EVENT_REQUEST, operation,
                properties, event.getSource ());

        fContext.sendEvent (wsgEvent);
        // The reply becomes the caller's result; results_0 holds the first value.
        event.setResult (wsgEvent.getResult ());
        Object result = wsgEvent.getResult ().getProperty ("results_0");
        return result;
    }

    public boolean checkForNullandLength (String s) {
        return s != null && s.length () > 0;
    }

    /**
     * Returns true only when every argument is non-null and non-empty, so ("a", "") gives false
     * while a call with no arguments gives true. A single String argument binds to the
     * one-argument overload instead.
     */
    public boolean checkForNullandLength (String... params) {
        boolean returnValue = false;

        for (String param : params) {
            if (!checkForNullandLength (param)) {
                return returnValue;
            }
        }
        returnValue = true;
        return returnValue;
    }

    protected void checkWsgResultNotNull (final Object result)
            throws SyncplatformServiceException {
        // Error code 2 travels through the base handleEvent, which catches this exception and
        // stores the code as resultCode.
        if (result == null) {
            throw new SyncplatformServiceException (
                    2,
                    "WSG result Hashtable is missing");

        }
    }

    public boolean isCustomerVerizon () {
        // Exact, case-sensitive match; a missing customer key reads as "" and so gives false.
        String customer = fPreferences.getString ("customer", "");
        return customer.equals ("carrier-alpha");
    }

    /**
     * @return boolean - yes or no depending upon actual customer type
     */
    public boolean isCustomerReliance () {
        // Same exact match as the check above, against a different customer value.
        String customer = fPreferences.getString ("customer", "");
        return customer.equals ("carrier-beta");
    }

    public boolean isDeviceTabletType () {
        return fPreferences.getBoolean ("device_tablet_type",
                false);
    }

    public boolean shouldTheGoogleEndPointBeCreated () {
        // Needs both the first customer match and the framework property set to exactly "true".
        return isCustomerVerizon ()
                && STRING_TRUE.equals (fContext
                        .getProperty ("is_google_contact_enabled"));
    }

    public boolean isTheEventSuccessFull (final Event event) {
        // Status 0 marks success; handleException sets 3 on failure.
        return event.getStatus () == 0;
    }

    public boolean isTheSubEventSuccessFull (final Event event) {
        // Checks the reply's status, so the event must already carry a result, such as one set by
        // runWsgOperationForResult.
        return event.getResult ().getStatus () == 0;
    }

    public void updateSessionPreferencesWithTokens (final Tokens tokens,
                                                    final String pickup) {
        // Only non-null tokens are collected, and all are written with a single flush; with none
        // set, an empty map is still written.
        final HashMap <String, String> map = new HashMap <String, String> ();

        if (tokens.getNabToken () != null) {
            map.put ("nabToken",
                    tokens.getNabToken ());
        }
        if (tokens.getDvToken () != null) {
            map.put ("dvToken",
                    tokens.getDvToken ());
        }

        if (tokens.getRefreshToken () != null) {
            map.put ("refreshToken",
                    tokens.getRefreshToken ());
        }
        writeIntoAccountPrefs (map, pickup);

    }
}
