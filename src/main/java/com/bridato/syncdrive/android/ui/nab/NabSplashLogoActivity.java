package com.bridato.syncdrive.android.ui.nab;

import android.os.Bundle;
import android.view.Window;

import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.bridato.syncdrive.android.ui.R;

import java.util.Map;

/**
 * The phone's launcher: shows the logo while the start decides between the home screen and the
 * sign-up, as NabTabletSplashActivity does on tablets.
 */
public class NabSplashLogoActivity extends NabBaseSplashActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nab_splash_logo);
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
    public void onNabCallSuccess(NabActions actionName, Map<String, Object> nabResult) {
        mLog.d(getLocalClassName(), "onNabCallSuccess, action: %s", actionName);
        switch (actionName) {
            case INITIAL_SETUP:
                mAsyncTaskHandler.executeAsyncTask(
                        mDownloadGlobalConfigTaskFactory.newDownloadGlobalConfigTask(mHandler));
                break;
            case RESET_APP:
                mAsyncTaskHandler.executeAsyncTask(
                        mDownloadGlobalConfigTaskFactory.newDownloadGlobalConfigTask(mHandler));
                mActivityLauncher.launchWifiLogin(this);
                break;
            default:
                break;
        }
    }
}
