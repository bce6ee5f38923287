package com.bridato.syncdrive.android.ui.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bridato.syncdrive.android.model.application.InjectedBroadcastReceiver;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.store.preferences.PreferencesEndPoint;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.storage.HandsetStorageDetails;
import com.minonia.storage.HandsetStorageDetectionReason;
import com.minonia.storage.HandsetStorageHandler;
import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * Starts a logout when the SIM is removed or the hashed subscriber ID differs from the stored
 * hash. This happens only when the resource flag allows it and handset storage is mounted.
 */
public class SimStateReceiver extends InjectedBroadcastReceiver
{
    /**
     * Names are used only in log output; an unmapped state logs as null. The capacity matches the
     * six entries put below.
     */
    private static final SparseArray<String> simStateNames = new SparseArray<String>(
            6);

    /**
     * Static, so once true it stays true for the process; while false it is re-read on each
     * receive.
     */
    private static boolean debuggable = false;

    static
    {
        simStateNames.put(TelephonyManager.SIM_STATE_ABSENT,
                "SIM_STATE_ABSENT");
        simStateNames.put(TelephonyManager.SIM_STATE_NETWORK_LOCKED,
                "SIM_STATE_NETWORK_LOCKED");
        simStateNames.put(TelephonyManager.SIM_STATE_PIN_REQUIRED,
                "SIM_STATE_PIN_REQUIRED");
        simStateNames.put(TelephonyManager.SIM_STATE_PUK_REQUIRED,
                "SIM_STATE_PUK_REQUIRED");
        simStateNames.put(TelephonyManager.SIM_STATE_READY, "SIM_STATE_READY");
        simStateNames.put(TelephonyManager.SIM_STATE_UNKNOWN,
                "SIM_STATE_UNKNOWN");
    }

    @Inject
    LogOutTaskFactory mLogOutTaskFactory;

    @Inject
    TelephonyManager mTelephonyManager;

    @Inject
    HandsetStorageHandler mHandsetStorageHandler;

    @Inject
    ApiConfigManager mApiConfigManager;

    @Inject
    PreferencesEndPoint mPreferencesEndPoint;

    @Inject
    Log mLog;

    @Override
    public synchronized void onReceive(Context context, Intent intent)
    {
        // handled alone decides whether the logout task runs; shouldWipe is reassigned before it
        // is read.
        boolean shouldWipe = true;
        boolean handled = false;

        // Injects the fields of this receiver.
        super.onReceive(context, intent);

        // Get whether or not we should wipe when the SIM is changed.
        boolean wipe_on_sim_change = context.getResources().getBoolean(
                R.bool.aI);

        // Log from this class only in debuggable builds.
        if (!debuggable)
        {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo != null)
            {
                debuggable = (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            }
        }

        logMessage(intent.toString());

        // Do we want to wipe on a SIM change?
        if (wipe_on_sim_change)
        {
            // Yes. Get the storage state.
            boolean bExternalMounted = false;
            boolean bPhoneMounted = false;

            HandsetStorageDetails details = new HandsetStorageDetails();
            mHandsetStorageHandler.populateDetails("SimStateReceiver",
                    HandsetStorageDetectionReason.READ_WRITE_ACCESS, details);

            // Output environment state to the log.
            logMessage("------------ Environment State -------------");
            logMessage("getSupportsExternalStorage: %b",
                    details.getSupportsExternalStorage());
            logMessage("getExternalStorageState: %s", details.getExternalStorageState());
            logMessage("getSupportsPhoneStorage: %b", details.getSupportsPhoneStorage());
            logMessage("getPhoneStorageState: %s", details.getPhoneStorageState());

            // Phone storage takes precedence: when it is supported, external storage is never
            // checked, even if phone storage is unmounted.
            if (details.getSupportsPhoneStorage())
            {
                bPhoneMounted = Environment.MEDIA_MOUNTED.equals(details
                        .getPhoneStorageState());
            }
            else
            {
                if (details.getSupportsExternalStorage())
                {
                    bExternalMounted = Environment.MEDIA_MOUNTED
                            .equals(details.getExternalStorageState());
                }
            }

            // Only continue when the storage is available.
            if (bExternalMounted || bPhoneMounted)
            {
                // Fall back to the system service when no TelephonyManager was injected.
                boolean bTelephonyAvailable = (mTelephonyManager != null);
                if (!bTelephonyAvailable)
                {
                    // The system service result is kept in the field, so later receives skip this
                    // lookup.
                    mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    bTelephonyAvailable = (mTelephonyManager != null);
                }

                // Continue when the Telephony service is available.
                if (bTelephonyAvailable)
                {
                    // Now get the SIM state.
                    final int nSIMState = mTelephonyManager.getSimState();
                    logMessage("- SIM State = %s",
                            simStateNames.get(nSIMState));
                    logMessage("- SIM Serial = %s",
                            mask(mTelephonyManager.getSimSerialNumber()));
                    logMessage("- Subscriber ID = %s",
                            mask(mTelephonyManager.getSubscriberId()));

                    // Holds the output of hashSubscriberId, not the raw ID. If it is empty there
                    // is nothing to compare, so no wipe happens.
                    String lastIMSI = mPreferencesEndPoint
                            .getString("lastIMSI");

                    // Only continue when we have a hash of the imsi.
                    if (!TextUtils.isEmpty(lastIMSI))
                    {
                        // Are we in the absent state?
                        boolean bSIMIsAbsent = (mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT);
                        // Reads the SIM state again instead of reusing nSIMState.
                        if (bSIMIsAbsent)
                        {
                            // Yes. SIM went away. We need to wipe.
                            logMessage("*** SIM is absent: WIPE! ***");

                            // Clear out any stored data.
                            handled = true;
                            // Clearing the stored hash sends later events down the "no hash
                            // stored" branch, so removal wipes only once.
                            lastIMSI = null;
                            mPreferencesEndPoint.putString("lastIMSI",
                                    lastIMSI);
                        }
                        else
                        {
                            // Get hash of the current SIM state.
                            String currentSIMState = mTelephonyManager.getSubscriberId();
                            // An empty subscriber ID skips the event and leaves the stored hash
                            // unchanged.
                            if (!TextUtils.isEmpty(currentSIMState))
                            {
                                // Has the user changed SIM cards?
                                currentSIMState = mApiConfigManager
                                        .hashSubscriberId(currentSIMState);
                                // An empty hash counts as "unchanged", so a failed hash never
                                // triggers a wipe.
                                shouldWipe = !TextUtils.isEmpty(currentSIMState) && !currentSIMState
                                        .equals(lastIMSI);
                                if (shouldWipe)
                                {
                                    // Yes. Let's wipe to be safe.
                                    logMessage("*** Subscriber ID has changed: WIPE! ***");

                                    // Store the last imsi.
                                    handled = true;
                                    // Storing the new hash before the logout runs stops the next
                                    // event with the same SIM from wiping again.
                                    mPreferencesEndPoint.putString("lastIMSI",
                                            currentSIMState);
                                }
                                else
                                {
                                    // No. We're still on the same SIM. No need to wipe.
                                    logMessage("Subscriber id hasn't changed: No need to wipe.");
                                }
                            }
                            else
                            {
                                // Looks like we can't access the subscriber id. Skip this event.
                                logMessage("Can't access the subscriber id at the moment: Skipping this event.");
                            }
                        }

                        // Did we find out that we need to wipe?
                        if (handled)
                        {
                            // Yes, start the logout task to handle the wipe.
                            mLogOutTaskFactory.create(context, false, null)
                                    .execute();
                        }
                    }
                    else
                    {
                        // We don't store an imsi hash currently: No need to wipe.
                        logMessage("We don't store an imsi hash currently: No need to wipe.");
                    }
                }
            }
            else
            {
                // Storage is not mounted. Can't wipe, bail on this for now.
                logMessage("Storage is not mounted, skipping this event.");
            }
        }
        else
        {
            // wipe_on_sim_change==false. Skip this event.
            logMessage("wipe_on_sim_change==false, skipping this event.");
        }
    }

    // Keeps SIM identifiers out of the log.
    private static String mask(String value)
    {
        // Null or empty values pass through unchanged, so the log still shows absence; anything
        // else becomes "***".
        return TextUtils.isEmpty(value) ? value : "***";
    }

    /**
     * args are format arguments; nothing is logged unless the debuggable flag was set in
     * onReceive.
     */
    private void logMessage(String message, Object... args)
    {
        if (debuggable)
        {
            mLog.debug("SimStateReceiver", message, args);
        }
    }
}
