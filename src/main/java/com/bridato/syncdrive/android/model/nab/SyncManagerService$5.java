/*
 * Fetches the account summary in the background. When the call succeeds with non-empty extras, it
 * picks a feature code and saves it under FEATURE_CODE in hux_prefs, where the account-creation
 * task in this package reads it. It also stores a SignUpObject under sign_up_object_13_5, built
 * from the lcid in ch_prefs, the chosen code and the available features. The task returns nothing;
 * all its effects are in preferences and notifications.
 */
package com.bridato.syncdrive.android.model.nab;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.torsavio.android.sync.rpc.OperationResult;
import com.bridato.syncdrive.android.model.nab.Util.ComplexPreferences;
import com.bridato.syncdrive.android.model.nab.Util.NabUtil;
import com.bridato.syncdrive.android.model.nab.model.Feature;
import com.bridato.syncdrive.android.model.nab.model.SignUpObject;
import com.bridato.syncdrive.android.model.util.AccountSummaryUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

class SyncManagerService$5 extends AsyncTask {
    final SyncManagerService service;

    SyncManagerService$5(SyncManagerService syncManagerService) {
        this.service = syncManagerService;
    }

    private Void doGetAccountSummary(Map<String, Object>... params) {
        this.service.mLog.info("HYBRID_HUX", "Do getAccountSummary");
        OperationResult operationResult = null;
        try {
            operationResult = this.service.getAccountSummary(params[0], null);
        } catch (Exception e) {
            this.service.buildHuxErrorNotificationIfSetUpNotComplete();
            this.service.mLog.error("HYBRID_HUX", "Exception during hux getAccountSummary", e, new Object[0]);
        }
        if (operationResult != null) {
            this.service.mLog.info("HYBRID_HUX", "Result = %d", Integer.valueOf(operationResult.getCode()));
            if (operationResult.getCode() == 0) {
                HashMap hashMap = (HashMap) operationResult.getExtras();
                if (hashMap != null && hashMap.size() > 0) {
                    String string;
                    List<Feature> arrayList = new ArrayList<>();
                    AccountSummaryUtils.addFeatures(arrayList, (Hashtable) hashMap.get("available_feature_codes"));
                    // Code choice: existing_feature_code wins when its key is present. Otherwise
                    // the default from the feature list is used, and if that is null,
                    // findFeatureCode is called on the list with a null second argument.
                    if (hashMap.containsKey("existing_feature_code")) {
                        string = AccountSummaryUtils.getExistingFeatureCode(hashMap);
                    } else {
                        string = AccountSummaryUtils.getDefaultFeatureCode(arrayList);
                        if (string == null) {
                            string = AccountSummaryUtils.findFeatureCode(arrayList, string);
                        }
                    }
                    if (hashMap.containsKey("email")) {
                        this.service.updateSettingsTableWithEmailAddress(hashMap);
                    }
                    // The chosen code is written even when every lookup above returned null.
                    this.service.getSharedPreferences("hux_prefs", 0).edit().putString("FEATURE_CODE", string).commit();
                    this.service.mLog.debug("HYBRID_HUX", "set default featureCode= %s", string);
                    String string2 = this.service.getSharedPreferences("ch_prefs", 0).getString("lcid", null);
                    // The second SignUpObject argument is true when no lcid is stored in ch_prefs.
                    boolean isEmpty = TextUtils.isEmpty(string2);
                    SignUpObject signUpObject = new SignUpObject(string2, isEmpty, string, arrayList);
                    Context applicationContext = this.service.getApplicationContext();
                    ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(applicationContext, "ch_prefs", 0);
                    NabUtil nabUtil = this.service.mNabUtil;
                    // The whole SignUpObject goes under a single key and is committed before the
                    // method returns.
                    complexPreferences.putObject("sign_up_object_13_5", signUpObject);
                    complexPreferences.commit();
                }
            }
        } else {
            this.service.mLog.info("HYBRID_HUX", "Result = %s", operationResult);
        }
        return null;
    }

    protected Object doInBackground(Object[] objArr) {
        return doGetAccountSummary((Map[]) objArr);
    }
}
