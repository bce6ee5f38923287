/*
 * Decides on each alarm broadcast whether to start a backup. It leaves early while the
 * nab_is_enabled resource is set and nab authentication is unfinished. Otherwise it treats the
 * user as logged in through the login flag or through a provisioned, nab-enabled state. It then
 * shows error notification 15 on an MDN change, or starts a backup with code 4.
 */
package com.bridato.syncdrive.android.model.util;

import android.content.Context;
import android.content.Intent;

import com.bridato.syncdrive.android.model.R;
import com.bridato.syncdrive.android.model.application.InjectedBroadcastReceiver;
import com.bridato.syncdrive.android.model.application.ErrorListener;
import com.bridato.syncdrive.android.model.nab.Util.NabUtil;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.minonia.util.Log;

import javax.inject.Inject;

public class AlarmReceiver extends InjectedBroadcastReceiver {

    @Inject
    Log mLog;

    @Inject
    NabUtil mNabUtil;

    @Inject
    PreferenceManager mPreferenceManager;

    @Inject
    SyncUtils mSyncUtils;

    @Inject
    ErrorListener mErrorListener;

    @Inject
    AuthenticationStorage mAuthenticationStorage;

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        mLog.debug("AlarmReceiver","onReceive - Alarm event received");

        // In this blocking case nothing else runs, not even the login or MDN checks.
        boolean isWaitingFotNabAuth = context.getResources().getBoolean(R.bool.nab_is_enabled)
                && !mPreferenceManager.isNabAuthFinished();

        if(isWaitingFotNabAuth){
            mLog.warn("AlarmReceiver", "nab auth not finished yet, ignore");
            return;
        }


        // Past the early return, nab auth is always finished when nab is enabled, so the second
        // clause comes down to provisioned and nab enabled. For example, a user who is not logged
        // in but is provisioned with nab enabled counts as logged in.
        boolean isLogedIn = mPreferenceManager.isLoggedIn()
                || (mAuthenticationStorage.isProvisioned() && context.getResources().getBoolean(R.bool.nab_is_enabled) && mPreferenceManager.isNabAuthFinished());

        if (!isLogedIn) {
            mLog.warn("AlarmReceiver", "user is not login, just ignore");
        } else {
            if (mNabUtil.isMDNChangeDetected()) {
                mLog.debug("AlarmReceiver", "Mobile number change detected!");
                mErrorListener.showErrorNotificationForCode(15);
            } else {
                mLog.debug("AlarmReceiver", "user is logged in, try to do a backup");
                mSyncUtils.startBackup(context, 4);
            }
        }
    }
}
