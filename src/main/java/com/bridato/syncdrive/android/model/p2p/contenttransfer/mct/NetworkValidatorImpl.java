/*
 * Decides whether the device's current mobile network passes a whitelist configured in resources:
 * one country code (MCC) and a list of network codes (MNCs). With no MCC or an empty MNC list, no
 * restriction applies and the result is true. Otherwise the operator string is split into its two
 * codes, and both must match. The logTag argument only labels the log lines.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct;

import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.R;
import com.minonia.util.Log;

import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NetworkValidatorImpl implements NetworkValidator {

    private final Log log;

    private final Resources resources;

    private final TelephonyManager telephonyManager;

    @Inject
    public NetworkValidatorImpl(final Log log, final Resources resources,
            final TelephonyManager telephonyManager) {
        this.log = log;
        this.resources = resources;
        this.telephonyManager = telephonyManager;
    }
    @Override
    public final boolean isValidNetwork(final String logTag) {
        boolean valid = true;
        final String MCC = resources.getString(R.string.network_restriction_mcc);
        final String[] MNCs = resources.getStringArray(R.array.network_restriction_mncs);
        if (!TextUtils.isEmpty(MCC) && MNCs.length > 0) {
            log.debugFormat("NetworkValidator", "isValid(%s): valid configuration found", logTag);
            // binarySearch below needs a sorted array, so the array returned by getStringArray is
            // sorted on every call.
            Arrays.sort(MNCs);
            String currentMccMnc = telephonyManager.getNetworkOperator();
            log.debugFormat("NetworkValidator", "isValid(%s): currentMccMnc=%s", logTag, currentMccMnc);
            if (TextUtils.isEmpty(currentMccMnc) || currentMccMnc.length() < 5) {
                log.debugFormat("NetworkValidator", "isValid(%s): currentMccMnc=%s is too short (<5 chars)",
                        logTag, currentMccMnc);
                valid = false;
            } else {
                String mcc = currentMccMnc.substring(0, 3);
                // The first three characters are the MCC and up to the next three are the MNC,
                // compared as text. Example: "310260" gives mcc "310" and mnc "260", while "23415"
                // gives "234" and "15", which would not match a listed "015".
                String mnc = ((currentMccMnc.length() >= 6) ? currentMccMnc.substring(3, 6)
                        : currentMccMnc.substring(3));
                log.debugFormat("NetworkValidator", "isValid(%s): mcc=%s, mnc=%s", logTag, mcc, mnc);
                if (!MCC.equals(mcc) || Arrays.binarySearch(MNCs, mnc) < 0) {
                    log.debugFormat("NetworkValidator",
                            "isValid(%s): The MCC does not match or the MNC could not be found in the whitelist",
                            logTag);
                    valid = false;
                }
            }
        } else {
            log.debugFormat("NetworkValidator", "isValid(%s): no valid configuration found, no restriction applied",
                    logTag);
        }
        log.debugFormat("NetworkValidator", "isValid(%s): %b", logTag, valid);
        return valid;
    }
}
