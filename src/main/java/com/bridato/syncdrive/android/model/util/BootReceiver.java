/*
 * Handles the boot broadcast. After the base receiver's onReceive, it initializes the sync
 * configuration preferences and then calls SyncUtils.cancelWaitingForWifi, in that order. It
 * starts no backup itself.
 */
package com.bridato.syncdrive.android.model.util;

import android.content.Context;
import android.content.Intent;

import com.bridato.syncdrive.android.model.application.InjectedBroadcastReceiver;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.minonia.util.Log;

import javax.inject.Inject;

public class BootReceiver extends InjectedBroadcastReceiver {

    @Inject
    Log mLog;
    
    @Inject
    SyncUtils mSyncUtils;

    @Inject
    SyncConfigurationPrefHelper mSyncConfigurationPrefHelper;

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        mLog.debug("BootReceiver", "onReceive - boot event received");
        mSyncConfigurationPrefHelper.initialize();
        mSyncUtils.cancelWaitingForWifi();
    }

}
