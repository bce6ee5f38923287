package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Listens for the application exit broadcast that SyncDrive.sendExitBroadcast sends and closes
 * the activity.
 */
class RootActivity$ApplicationExitEventReceiver extends BroadcastReceiver {
    final RootActivity activity;

    public RootActivity$ApplicationExitEventReceiver(RootActivity activity) {
        this.activity = activity;
        try {
            activity.registerReceiver(this, new IntentFilter("com.bridato.syncdrive.android.ui.ACTION_APPLICATION_EXIT"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void unregister() {
        try {
            activity.unregisterReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.onApplicationExitBroadcastReceived();
    }
}
