/*
 * Runs after provisioning to store account details on the device. When the event carries an
 * account name, that name is saved as the phone number, and the lcid is saved too when the account
 * has one. For a provisioning event whose account lacks a device or refresh token, a getTokens
 * event is sent first, and its failure code is rethrown. For provisioning or endpoint-update
 * events, the handler then writes settings through the content provider: phone number, Google
 * state, contacts sync settings, app state and the account-to-device mapping.
 */
package com.torsavio.android.sync.service.impl.handler;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;

import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.handler.AbstractHandler;
import com.torsavio.android.sync.utils.ContentProviderUtils;
import com.torsavio.android.wsg.Params;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;

import java.util.Hashtable;

@SuppressWarnings("PMD.CyclomaticComplexity")
public class WsgPostProvisionHandler extends AbstractHandler implements Params {

    /**
     * Constructor.
     */
    public WsgPostProvisionHandler() {
        super(null);
    }

    @Override
    protected void handleEventInternal(final Event pEvent,
            final ServiceReference pSvcRef) throws SyncplatformServiceException {

        // The preference and token steps run only when the event names an account.
        if (pEvent.getProperties().containsKey("accountName")) {
            String accountName = (String) pEvent.getProperty("accountName");
            final Context voSvcCtx = (Context) fContext
                    .getService(Context.class.getName());
            SharedPreferences.Editor wsgEditor = voSvcCtx
                    .getSharedPreferences("ch_prefs", Context.MODE_PRIVATE)
                    .edit();

            // An empty lcid is not written, so any earlier value in "ch_prefs" is kept.
            if (this.readFromAccountsPrefs("lcid", accountName)
                    .length() > 0) {
                wsgEditor.putString("lcid",
                        this.readFromAccountsPrefs("lcid", accountName));
            }
            wsgEditor.putString("phoneNumber", accountName);
            // commit() writes synchronously, so the values are saved before tokens are requested.
            wsgEditor.commit();
            // Tokens are requested only for provisioning events, and only when the dvToken or
            // refreshToken stored for the account is empty.
            if ("sp/action/wsgProvision".equals(pEvent.getTopic())
                    && (this.readFromAccountsPrefs("dvToken", accountName)
                            .equals("")
                            || this.readFromAccountsPrefs("refreshToken",
                                    accountName).equals(""))) {
                // Login credentials are copied onto the event only when both username and password
                // are non-empty.
                if ((this.readFromAccountsPrefs("loginUsername", accountName)
                        .length() > 0)
                        && (this.readFromAccountsPrefs("loginPassword",
                                accountName).length() > 0)) {
                    pEvent.setProperty("loginUsername", this.readFromAccountsPrefs(
                            "loginUsername", accountName));
                    pEvent.setProperty("loginPassword", this.readFromAccountsPrefs(
                            "loginPassword", accountName));
                }
                final Event lEvent = new Event("sp/action/getTokens", null,
                        pEvent.getProperties(), pEvent.getSource());
                fContext.sendEvent(lEvent);
                // A non-zero status with result properties ends the handler with the resultCode
                // from those properties. With null properties execution simply continues.
                if (lEvent.getStatus() != 0) {
                    Hashtable<String, Object> params = lEvent.getResult().getProperties();
                    if (params != null) {
                        final int respCode = (Integer) params
                                .get("resultCode");
                        throw new SyncplatformServiceException(respCode);
                    }
                }
            }
        }
        // Both topics refresh the same content-provider settings; this block also runs when the
        // event had no account name.
        if ("sp/action/wsgProvision".equals(pEvent.getTopic())
                || "sp/action/wsg/updateEndpoints".equals(pEvent.getTopic())) {
            final Context ctx = (Context) fContext.getService(Context.class.getName());
            ContentResolver resolver = ctx.getContentResolver();

            /* name value pairs */
            /* set the user phone number */
            ContentProviderUtils.createOrUpdateSetting(resolver,
                    "device.phone.number",
                    fPreferences.getString("phoneNumber", (String) null));
            /* Read the connection url */
            final String storeUrl = fPreferences.getString("wsg_connection_url",
                    (String) null);

            // The account name, or "" when absent, is the key for every per-account read below.
            final String uuid = getAccountName(pEvent);
            /* get the schedule rule */
            final String scheduleRule = getSyncScheduleRule(uuid);
            /* check google state */
            checkGoogleStateAndUpdateSetting(pEvent, resolver);
            updateDataClassSettings(resolver, scheduleRule, storeUrl, uuid);

            /* Set the app state */
            ContentProviderUtils.createOrUpdateSetting(resolver, "app.state", 1);

            updateMappingTableWithDeviceDetails(uuid, resolver);
        }
    }

    private void updateMappingTableWithDeviceDetails(final String uuid,
            final ContentResolver resolver) {
        // The mapping is flagged on-wire only when the "phoneNumber" context property equals the
        // account name, ignoring case. For example, property "5551234" and account "5551234" give
        // true, while a missing property or an empty account give false.
        String deviceUUID = fContext.getProperty("phoneNumber");
        final String userName = readFromAccountsPrefs("userName", uuid);
        final String deviceUserName = readFromAccountsPrefs(
                "deviceUserName", uuid);
        final boolean onWire = deviceUUID != null
                && deviceUUID.equalsIgnoreCase(uuid);
        // Store the mapping into the database.
        ContentProviderUtils.createOrUpdateMappings(resolver, uuid, userName,
                deviceUserName, onWire);
    }

    /* returns uuid from events or "" */
    private String getAccountName(final Event pEvent) {
        final String uuid = (pEvent.getProperty("accountName") == null) ? ""
                : (String) pEvent.getProperty("accountName");
        return uuid;
    }

    /* Update the google state setting when it was provisioned */
    @SuppressWarnings("unchecked")
    private void checkGoogleStateAndUpdateSetting(final Event pEvent,
            final ContentResolver resolver) {
        // The flag must be present and Boolean true to set "google.state" to 1; nothing here
        // resets the setting when the flag is false.
        if (pEvent.getProperties() != null
                && pEvent.getProperty("google.state.provisioned") != null
                && (Boolean) pEvent.getProperty("google.state.provisioned")) {
            ContentProviderUtils.createOrUpdateSetting(resolver, "google.state", 1);
        }
    }

    /* Read the schedule rule, if empty then use a default schedule rule */
    private String getSyncScheduleRule(final String uuid) {
        String scheduleRule = readFromAccountsPrefs("scheduleRule", uuid);
        // An account with no stored rule gets the default "D1 0000".
        if (scheduleRule.equals("")) {
            scheduleRule = "D1 0000";
        }
        return scheduleRule;
    }

    private void updateDataClassSettings(final ContentResolver resolver,
            final String scheduleRule, final String storeUrl,
            final String uuid) {
        // Contacts are always written with both on-wire flags set to true.
        final boolean onWire = true;
        ContentProviderUtils.createOrUpdateDataclassSettings(resolver,
                "contacts", onWire, onWire, scheduleRule,
                storeUrl, uuid);
    }

    /**
     * Writes one name/value setting through ContentProviderUtils.createOrUpdateSetting.
     */
    private void updateSettings(final ContentResolver resolver,
            final String strstate, final Object state) {
        ContentProviderUtils.createOrUpdateSetting(resolver, strstate, state);
    }
}
