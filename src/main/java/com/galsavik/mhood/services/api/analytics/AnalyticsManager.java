/*
 * Client for the analytics service. The constructor binds to the analytics service component, then
 * reads this app's package name and version from the PackageManager and builds an app version
 * string. createInterface wraps the binder with AnalyticsInterface$Stub.asInterface. getInstance
 * caches one manager, which is rebuilt when the context or listener reference changes.
 */
package com.galsavik.mhood.services.api.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import com.galsavik.mhood.services.JioService;
import com.galsavik.mhood.services.JioService$ConnectionListener;

public class AnalyticsManager extends JioService implements PublicAPIConstants {

    private static final String TAG = AnalyticsManager.class.getSimpleName();
    private static AnalyticsManager instance;

    private AnalyticsProviderInterface providerListener = new AnalyticsManager$1(this);

    private final String appPackageName;
    private String appVersion;
    private boolean sessionStarted = false;

    @Override
	protected final void releaseResources() {

	}

	@Override
	public final Object createInterface(IBinder binder) {
		return AnalyticsInterface$Stub.asInterface(binder);
	}

    private AnalyticsManager(Context appContext,
                             JioService$ConnectionListener listener) {
        super(appContext, listener);
        bind("com.galsavik.mhood.services", "com.galsavik.mhood.services.api.analytics.AnalyticsService");
        // appContext is set by the superclass constructor, so it is already available here after
        // super.
        appPackageName = this.appContext.getPackageName();
        try {
            PackageInfo packageInfo = this.appContext.getPackageManager().getPackageInfo(appPackageName, 0);
            String versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
            // For example, package com.example.app with versionCode 12 and versionName "1.4" gives
            // "com.example.app-12-1.4"; a null versionName appears as "null".
            appVersion = appPackageName + "-" + versionCode + "-" + versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, appVersion stays null and only a log entry records it.
            Log.wtf(TAG, "How can we not be found?", e);
        }
    }

    public static AnalyticsManager getInstance(Context context, JioService$ConnectionListener listener) {
        if (instance == null || instance.appContext != context || instance.listener != listener) {
            instance = new AnalyticsManager(context, listener);
        }

        return instance;
    }

}
