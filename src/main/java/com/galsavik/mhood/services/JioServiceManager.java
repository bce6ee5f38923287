/*
 * Static registry that creates each API manager, keyed by name, with a shared ServiceInitListener,
 * and tracks whether the services package is present. initialize registers a package-removed
 * receiver, stores a weakly held init callback and fills the map; ServiceInitListener then reports
 * to that callback. checkServicesInstalled looks up the services package and, once initialize has
 * run, restarts failed services and dismisses the shared error dialog. shutdown unbinds each
 * entry, and createLocationIntent builds a view intent for the fetched install location.
 */
package com.galsavik.mhood.services;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.galsavik.mhood.services.api.accounts.account.AccountManager;
import com.galsavik.mhood.services.api.accounts.authentication.AuthenticationManager;
import com.galsavik.mhood.services.api.accounts.profile.ProfileManager;
import com.galsavik.mhood.services.api.ads.AdManager;
import com.galsavik.mhood.services.api.analytics.AnalyticsManager;
import com.galsavik.mhood.services.api.backend.BackendManager;
import com.galsavik.mhood.services.api.i18n.LocaleManager;
import com.galsavik.mhood.services.api.notifications.JioNotificationManager;
import com.galsavik.mhood.services.api.push.PushMessagingManager;
import com.galsavik.mhood.services.api.social.SocialManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JioServiceManager {
    static final String TAG = JioServiceManager.class.getSimpleName();
    /**
     * Map from name to service, filled by initialize; getService, allServicesBound, shutdown and
     * the rebind loop read it, and a HashMap gives no iteration order.
     */
    private static final Map<String, JioService<?>> services = new HashMap();
    /**
     * A single receiver instance, so unregistering and then registering never leaves two
     * registrations.
     */
    private static final BroadcastReceiver packageReceiver = new PackageManagerMonitor();
    private static final IntentFilter packageFilter;
    private static boolean initialized;
    private static final MServicesLocationURIFetcher locationUriFetcher;
    /**
     * Held weakly so the registry does not keep the caller alive; a callback that has been
     * collected is simply not called.
     */
    static WeakReference<JioServiceManager$JioServiceInitCallback> initCallback;
    /**
     * Shared dialog reference; DialogDismissListener sets it back to null on dismiss.
     */
    static AlertDialog errorDialog = null;
    /**
     * Stays -1 until initialize runs; checkServicesInstalled rebinds only after that.
     */
    private static int initCode = -1;
    private static JioService$ConnectionListener connectionListener;

    static {
        packageFilter = new IntentFilter();
        packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        // PACKAGE_REMOVED broadcasts carry a package: URI, so the filter needs this scheme to
        // match them.
        packageFilter.addDataScheme("package");
        locationUriFetcher = new MServicesLocationURIFetcher();
        connectionListener = new ServiceInitListener();
        initCallback = null;
    }

    private JioServiceManager() {
    }

    public static void initialize(Context context, JioServiceManager$JioServiceInitCallback callback) {
        try {
            // Unregistering first keeps repeated initialize calls down to a single registration.
            context.getApplicationContext().unregisterReceiver(packageReceiver);
        } catch (IllegalArgumentException e) {
            // Not registered at this point.
        }
        context.getApplicationContext().registerReceiver(packageReceiver, packageFilter);
        // Any value other than -1 marks that initialize has run.
        JioServiceManager.initCode = 254;
        setInitCallback(callback);
        // Each manager is given the same shared connectionListener.
        services.put("ACCOUNT_MANAGER", AccountManager.getInstance(context, connectionListener));
        services.put("AUTHENTICATION_MANAGER", AuthenticationManager.getInstance(context, connectionListener));
        services.put("BACKEND_MANAGER", BackendManager.getInstance(context, connectionListener));
        services.put("AD_MANAGER", AdManager.getInstance(context, connectionListener));
        services.put("ANALYTICS_MANAGER", AnalyticsManager.getInstance(context, connectionListener));
        services.put("SOCIAL_MANAGER", SocialManager.getInstance(context, connectionListener));
        services.put("LOCALE_MANAGER", LocaleManager.getInstance(context, connectionListener));
        services.put("NOTIFICATION_MANAGER", JioNotificationManager.getInstance(context, connectionListener));
        services.put("PROFILE_MANAGER", ProfileManager.getInstance(context, connectionListener));
        services.put("PUSH_MESSAGE_MANAGER", PushMessagingManager.getInstance(context, connectionListener));
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Each entry is unbound but stays in the map, so the rebind loop in checkServicesInstalled
     * still reaches it.
     */
    public static void shutdown() {
        Iterator iterator = services.values().iterator();

        while(iterator.hasNext()) {
            JioService service = (JioService)iterator.next();
            service.unbind();
        }

        initialized = false;
    }

    protected static BroadcastReceiver getPackageReceiver() {
        return packageReceiver;
    }

    /**
     * Returns null for a name that initialize did not register, or when called before initialize.
     */
    public static JioService<?> getService(String serviceName) {
        return services.get(serviceName);
    }

    /**
     * A null argument clears the callback; ServiceInitListener does this after each call so a
     * callback fires only once.
     */
    public static void setInitCallback(JioServiceManager$JioServiceInitCallback callback) {
        if(callback != null) {
            initCallback = new WeakReference(callback);
        } else {
            initCallback = null;
        }

    }

    /**
     * Stops at the first service that is not BOUND; an empty map yields true, so before initialize
     * this reports all bound.
     */
    public static boolean allServicesBound() {
        Iterator iterator = services.values().iterator();

        JioService service;
        do {
            if(!iterator.hasNext())
                return true;
            service = (JioService)iterator.next();
        } while(service.isBound());

        return false;
    }

    /**
     * Returns 1 when the services package is missing and 0 when it is present.
     */
    public static int checkServicesInstalled(Context context) {
        boolean notInstalled = false;

        try {
            context.getPackageManager().getPackageInfo("com.galsavik.mhood.services", 0);
            notInstalled = false;
        } catch (PackageManager.NameNotFoundException e) {
            notInstalled = true;
        }

        if(!notInstalled) {
            // Runs only after initialize and while some service is unbound. It re-registers the
            // receiver and calls resetAndRebind on every entry, which restarts only FAILED
            // services.
            if(!allServicesBound() && JioServiceManager.initCode != -1) {
                try {
                    context.getApplicationContext().unregisterReceiver(packageReceiver);
                } catch (IllegalArgumentException e) {
                    // Not registered at this point.
                }
                context.getApplicationContext().getApplicationContext().registerReceiver(packageReceiver, packageFilter);
                Iterator iterator = services.values().iterator();

                while(iterator.hasNext()) {
                    JioService service = (JioService)iterator.next();
                    service.resetAndRebind();
                }

                // Set again because shutdown may have cleared it.
                initialized = true;
            }

            // The package is present, so a dialog that is still showing is dismissed.
            if(errorDialog != null && errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
        } else if(errorDialog != null && !errorDialog.isShowing()) {
            errorDialog = null;
        }

        return notInstalled?1:0;
    }

    public static PendingIntent getInstallPendingIntent(Context context, int code) {
        // With FLAG_UPDATE_CURRENT, an existing PendingIntent with the same code gets this intent's
        // extras.
        return PendingIntent.getActivity(context, code, createLocationIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Wraps the fetched URI in an ACTION_VIEW intent in the DEFAULT category.
     */
    protected static Intent createLocationIntent(Context context) {
        Context applicationContext = context.getApplicationContext();
        Uri installUri = Uri.parse(locationUriFetcher.fetchLocationUri(applicationContext));
        Intent intent = new Intent("android.intent.action.VIEW", installUri);
        intent.addCategory("android.intent.category.DEFAULT");
        return intent;
    }
}
