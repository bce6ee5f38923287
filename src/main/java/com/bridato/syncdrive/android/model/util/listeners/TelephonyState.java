package com.bridato.syncdrive.android.model.util.listeners;

import javax.inject.Inject;

/**
 * Telephony state.
 */
public class TelephonyState {
    @Inject
    public TelephonyState() {
    }
}
