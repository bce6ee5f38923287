package com.bridato.syncdrive.android.model.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import javax.inject.Inject;

/**
 * The phone as the app names it to the servers and the user: its maker and model, and the
 * mobile country code of its SIM's operator, which picks the carrier.
 */
public class DeviceDetails {

    private final Context context;

    @Inject
    public DeviceDetails(Context context) {
        this.context = context;
    }

    /** The model name, e.g. "Pixel 7". */
    public String getDeviceName() {
        return Build.MODEL;
    }

    /** The maker and the model, e.g. "Google Pixel 7". */
    public String getDeviceLabel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The mobile country code of the SIM's operator, or -1 when the phone gives none. */
    public int getCarrierId() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephony == null ? null : telephony.getSimOperator();
        if (operator == null || operator.length() < 3) {
            return -1;
        }
        try {
            return Integer.parseInt(operator.substring(0, 3));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
