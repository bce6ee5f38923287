/*
 * Tablet splash that removes the title, then runs the shared startup in initialize(). Its sign-up
 * flow shows the MDN-change reset dialog when a change is detected, and the Wi-Fi login otherwise.
 * Success of INITIAL_SETUP or RESET_APP starts the global config download reporting to mHandler,
 * and RESET_APP also opens Wi-Fi login. Other actions are ignored.
 */
package com.bridato.syncdrive.android.ui.nab;

import android.os.Bundle;
import android.view.Window;

import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.Util.NabActions;

import java.util.Map;

public class NabTabletSplashActivity extends NabBaseSplashActivity implements NabResultHandler {

    private static final String TAG = NabTabletSplashActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before any content is added, so it comes before
        // initialize().
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initialize();
    }

    @Override
    protected void runThroughTheSignUpFlow() {
        if (hasMDNChanged()) {
            resetAppForMDNChange();
        } else {
            mActivityLauncher.launchWifiLogin(this);
        }
    }

    @Override
    public void initView() {
    }

    @Override
    public void onNabCallSuccess(NabActions actionName, Map<String, Object> nabResult) {

        mLog.d(getLocalClassName(), "onNabCallSuccess, action: %s", actionName);
        switch (actionName) {
            case INITIAL_SETUP:
                mAsyncTaskHandler.executeAsyncTask(
                        mDownloadGlobalConfigTaskFactory.newDownloadGlobalConfigTask(mHandler)
                );
                break;
            case RESET_APP:
                mAsyncTaskHandler.executeAsyncTask(
                        mDownloadGlobalConfigTaskFactory.newDownloadGlobalConfigTask(mHandler)
                );
                mActivityLauncher.launchWifiLogin(this);
                break;
        }
    }
}
