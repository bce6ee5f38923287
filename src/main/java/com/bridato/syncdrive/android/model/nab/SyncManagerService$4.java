/*
 * Creates the account in the background, using the feature code that hux_prefs holds under
 * FEATURE_CODE; the account-summary task in this package writes that key. On the UI thread it then
 * either records a provisioning error or finishes provisioning. doInBackground hands its arguments
 * to doCreateAccount, whose OperationResult, or null, reaches onPostExecute. Failures are stored
 * as an int under hybrid_hux_provisioning_error in hux_prefs and followed by
 * buildHuxErrorNotificationIfSetUpNotComplete, except when the service's reprovision flag is set.
 */
package com.bridato.syncdrive.android.model.nab;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.torsavio.android.sync.rpc.OperationResult;
import com.bridato.syncdrive.android.model.atp.NabAtpHelper;
import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.Util.NabUtil;

import java.util.Map;

class SyncManagerService$4 extends AsyncTask {
    final SyncManagerService service;

    SyncManagerService$4(SyncManagerService syncManagerService) {
        this.service = syncManagerService;
    }

    /**
     * Returns null without calling createAccount when FEATURE_CODE is missing or empty, and also
     * when createAccount throws NabException. Otherwise it adds featureCode and HHUX=1 to
     * params[0] in place, so the caller must pass at least one non-null, mutable map.
     */
    private OperationResult doCreateAccount(Map<String, Object>... params) {
        OperationResult operationResult = null;
        this.service.mLog.info("HYBRID_HUX", "Do createAccount");
        try {
            String string = this.service.getSharedPreferences("hux_prefs", 0).getString("FEATURE_CODE", null);
            if (!TextUtils.isEmpty(string)) {
                params[0].put("featureCode", string);
                params[0].put("HHUX", Integer.valueOf(1));
                operationResult = this.service.createAccount(params[0], null);
            }
        } catch (NabException e) {
            if (!this.service.reprovision) {
                this.service.getSharedPreferences("hux_prefs", 0).edit().putInt("hybrid_hux_provisioning_error", e.getErrorCode()).commit();
                this.service.buildHuxErrorNotificationIfSetUpNotComplete();
            }
            this.service.mLog.error("HYBRID_HUX", "Exception during hux createAccount", e, new Object[0]);
        }
        return operationResult;
    }

    protected Object doInBackground(Object[] objArr) {
        return doCreateAccount((Map[]) objArr);
    }

    protected void onPostExecute(Object obj) {
        OperationResult operationResult = (OperationResult) obj;
        // A null result or any non-zero code counts as failure. The stored error is 5 when
        // FEATURE_CODE is empty at this point and 4544 when one is set; for example, a feature
        // code present but createAccount returning code 3 stores 4544.
        if (operationResult == null || operationResult.getCode() != 0) {
            if (!this.service.reprovision) {
                if (TextUtils.isEmpty(this.service.getSharedPreferences("hux_prefs", 0).getString("FEATURE_CODE", null))) {
                    this.service.getSharedPreferences("hux_prefs", 0).edit().putInt("hybrid_hux_provisioning_error", 5).commit();
                } else {
                    this.service.getSharedPreferences("hux_prefs", 0).edit().putInt("hybrid_hux_provisioning_error", 4544).commit();
                }
                this.service.buildHuxErrorNotificationIfSetUpNotComplete();
                return;
            }
            return;
        }
        if (this.service.mAtpHelper instanceof NabAtpHelper) {
            SharedPreferences sharedPreferences = this.service.getSharedPreferences("ch_prefs", 0);
            String string = sharedPreferences.getString("lcid", null);
            String string2 = sharedPreferences.getString("sl_token", null);
            String string3 = sharedPreferences.getString("refresh_token", null);
            // obj2 acts as a flag: it is non-null only when both lcid and sl_token are non-empty.
            // refresh_token may be null and is passed on as is.
            Object obj2 = (TextUtils.isEmpty(string) || TextUtils.isEmpty(string2)) ? null : 1;
            boolean z = !TextUtils.isEmpty(sharedPreferences.getString("location.uri", null));
            if (obj2 != null) {
                ((NabAtpHelper) this.service.mAtpHelper).updateCredentials(string, string2, string3);
            }
            // Provisioning is finished only with valid credentials and a non-empty location.uri;
            // provision_hybrid_hux is written to ch_prefs after afterHybridHuxProvisioning
            // returns.
            if (obj2 == null || !z) {
                this.service.mLog.debug(SyncManagerService.TAG, "Invalid authentication state after provisioning, skipping initial backup");
            } else {
                this.service.afterHybridHuxProvisioning();
                android.content.SharedPreferences.Editor edit = sharedPreferences.edit();
                NabUtil nabUtil = this.service.mNabUtil;
                edit.putBoolean("provision_hybrid_hux", true).commit();
            }
        }
        this.service.mLog.info("HYBRID_HUX", "Result Success do %s", "com.minonia.intent.action.ADD_ACCOUNT");
        // This check runs on every success, including when mAtpHelper is not a NabAtpHelper and
        // the credential step above is skipped.
        if (!this.service.mNabUtil.checkPackagesIfBaClientInstalled()) {
            this.service.mNotificationCreator.buildNotificationForId(17903);
        }
    }
}
