/*
 * Listens for the package-prefixed SHARE_INFO_UPDATED broadcast on behalf of one RootActivity,
 * registering itself as soon as it is constructed. Broadcasts with extras are passed to the
 * activity while it is resumed and share info updates are enabled. RootActivity creates it in
 * registerReceiver and calls unregister from unregisterReceiver.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

class RootActivity$ShareInfoUpdateReceiver extends BroadcastReceiver {
    final RootActivity activity;

    public RootActivity$ShareInfoUpdateReceiver(RootActivity activity) {
        this.activity = activity;
        // If getPackageName returns a.b, the action becomes a.b.SHARE_INFO_UPDATED.
        String action = String.format("%s.%s", activity.mPackageNameHelper.getPackageName(), "SHARE_INFO_UPDATED");
        IntentFilter intentFilter = new IntentFilter(action);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On API 33 and later, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from
                // this app.
                activity.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(this, intentFilter);
            }
            activity.mLog.debug("RootActivity", "ShareInfoUpdateReceiver registered for action: %s", action);
        } catch (Exception e) {
            // Registration failures are only printed, so construction still succeeds.
            e.printStackTrace();
        }
    }

    public final void unregister() {
        try {
            activity.unregisterReceiver(this);
            activity.mLog.debug("RootActivity", "ShareInfoUpdateReceiver unregistered");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive while paused are dropped, not queued.
        if (activity.mIsResumed && activity.mApiConfigManager.isShareInfoUpdateEnabled()) {
            Bundle extras = (intent == null) ? null : intent.getExtras();
            if (extras != null) {
                // The sliding menu is refreshed before the activity hook runs.
                if (activity.isNewItemsCountBadgesVisibleOnSlidingMenu()) {
                    activity.refreshSlidingMenu();
                }
                activity.onShareInfoUpdated(extras);
            }
        }

    }
}
