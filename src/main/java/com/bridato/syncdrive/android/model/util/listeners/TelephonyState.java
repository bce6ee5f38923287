package com.bridato.syncdrive.android.model.util.listeners;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Follows the phone's service state: whether it roams.
 */
@Singleton
public class TelephonyState {

    private final Context context;
    private volatile Boolean roaming;
    private boolean listening;

    private final PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            roaming = serviceState.getRoaming();
        }
    };

    @Inject
    public TelephonyState(Context context) {
        this.context = context;
    }

    private TelephonyManager manager() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public boolean isRoaming() {
        if (roaming != null) {
            return roaming;
        }
        TelephonyManager tm = manager();
        return tm != null && tm.isNetworkRoaming();
    }

    public synchronized void startListening() {
        TelephonyManager tm = manager();
        if (!listening && tm != null) {
            tm.listen(listener, PhoneStateListener.LISTEN_SERVICE_STATE);
            listening = true;
        }
    }

    public synchronized void stopListening() {
        TelephonyManager tm = manager();
        if (listening && tm != null) {
            tm.listen(listener, PhoneStateListener.LISTEN_NONE);
            listening = false;
        }
    }
}
