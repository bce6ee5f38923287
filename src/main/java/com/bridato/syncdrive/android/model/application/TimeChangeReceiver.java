package com.bridato.syncdrive.android.model.application;

import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

/**
 * Receives TIME_SET and TIMEZONE_CHANGED and hands them to TimeChange.
 */
public class TimeChangeReceiver extends InjectedBroadcastReceiver {

    @Inject
    TimeChange mTimeChange;

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        mTimeChange.onTimeChanged();
    }
}
