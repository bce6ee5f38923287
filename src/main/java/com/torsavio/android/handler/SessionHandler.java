package com.torsavio.android.handler;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.syncml.sdk.configurator.DeviceInformation;
import com.torsavio.dsp.service.event.Event;
import com.torsavio.dsp.service.prefs.Preferences;

import java.io.IOException;

/**
 * Session management: store writes the session and, when the event names one, the account's
 * preferences to their files. The session node is read from its file when first asked for; a load
 * gives it the device's model (manufacturer.model.customer), software version, base model,
 * platform and device id where it has none.
 */
public class SessionHandler extends AbstractHandler {

    public SessionHandler() {
        super("sp/action/sessionManagement/complete");
    }

    @Override
    protected void handleEventInternal(Event event, ServiceReference ref) throws IOException {
        if ("sp/action/sessionManagement/store".equals(event.getTopic())) {
            fPreferences.save();
            String accountName = (String) event.getProperty("accountName");
            if (accountName != null) {
                Preferences account = getAccountPreferences(accountName);
                if (account != null) {
                    account.save();
                }
            }
        } else if (!fPreferences.contains("syncplatform_device_model")) {
            DeviceInformation device = (DeviceInformation) fContext.getService(DeviceInformation.class.getName());
            fPreferences.putString("syncplatform_device_model",
                    device.getManufacturer() + "." + device.getModel() + "." + fContext.getProperty("customer"));
            fPreferences.putString("syncplatform_device_software_version", device.getSoftwareVersion());
            fPreferences.putString("syncplatform_device_base_model", device.getModel());
            fPreferences.putString("platform", "android");
            try {
                // the phone's device id, which the endpoint of this phone is named by (cloud-24-<id>)
                String id = ((TelephonyManager) ((Context) fContext.getService(Context.class.getName()))
                        .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                if (id != null) {
                    fPreferences.putString("device_id", id);
                }
            } catch (SecurityException e) {
                // without the phone permissions the device id is unknown
            }
        }
    }
}
