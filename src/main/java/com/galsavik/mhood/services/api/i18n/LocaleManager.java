/*
 * Keeps the app's resources and typefaces in line with the locale held by a separate service.
 * Construction registers a receiver for the service's change broadcast and binds to the service.
 * onServiceReady and each later broadcast run applyLocale, which fetches the LocaleInfo through
 * loadCurrentLocale, loads four typefaces, updates application resources and rebroadcasts the info
 * under a package-specific action that LocaleChangeObserver handles. The fetched info stays cached
 * in currentLocale until the receiver clears it.
 */
package com.galsavik.mhood.services.api.i18n;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.galsavik.mhood.services.JioService;
import com.galsavik.mhood.services.JioService$ConnectionListener;
import com.galsavik.mhood.services.api.common.JioException;
import com.galsavik.mhood.services.api.common.JioResponse;

public class LocaleManager extends JioService implements PublicAPIConstants {
    private static LocaleManager instance;
    private static final String logTag;
    static String actionSuffix;
    /**
     * Null means the next loadCurrentLocale asks the service again.
     */
    LocaleInfo currentLocale;
    private final BroadcastReceiver localeReceiver;

    @Override
    public final Object createInterface(IBinder binder) {
        // Yields the binder's own object when the service runs in this process, otherwise a proxy.
        return LocaleInterface$Stub.asInterface(binder);
    }

    private LocaleManager(Context context, JioService$ConnectionListener listener) {
        super(context, listener);
        this.localeReceiver = new LocaleManager$1(this);
        IntentFilter intentFilter = new IntentFilter("com.galsavik.mhood.services.action.LOCALE_CHANGED");
        // The companion sends this broadcast, so from API 26 the receiver is registered as
        // exported, which targetSdk 34 requires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.appContext.registerReceiver(this.localeReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            this.appContext.registerReceiver(this.localeReceiver, intentFilter);
        }
        // Binds by explicit package and class name; the locale is first applied from
        // onServiceReady.
        this.bind("com.galsavik.mhood.services", "com.galsavik.mhood.services.api.i18n.LocaleService");
    }

    public static LocaleManager getInstance(Context context, JioService$ConnectionListener listener) {
        // Compares by reference: any different Context or listener object builds a new manager,
        // which registers another receiver and binds again.
        if(instance == null || instance.appContext != context || instance.listener != listener){
            instance = new LocaleManager(context, listener);
        }
        return instance;
    }

    @Override
    public final void onServiceReady() {
        this.applyLocale();
    }

    @Override
    public final void releaseResources() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; it
            // is caught and logged so release carries on.
            this.appContext.unregisterReceiver(this.localeReceiver);
        } catch (Exception e) {
            Log.e(logTag, "onDisconnect() Error in unregistering broadcast receiver");
        }
    }

    public static String getLocaleChangedAction(Context context) {
        // Example: package com.example.app gives com.example.app.action.LOCALE_CHANGED, so the
        // action differs per app.
        return context.getPackageName() + actionSuffix;
    }

    @TargetApi(value = 17)
    final void applyLocale() {
        String serifTypefacePath = null;
        LocaleInfo info = this.loadCurrentLocale();
        // Without locale info nothing changes: typefaces, resources and the broadcast are all
        // skipped.
        if(info == null) {
            Log.e(logTag, "Failed to initialize JioTypefaces ");
        }
        else {
            String typefacePath;
            // Each of the four slots follows one rule: a non-empty path loads that font file,
            // while an empty or null path resets the slot to the platform default.
            if(!TextUtils.isEmpty(info.defaultPath)) {
                typefacePath = info.defaultPath;
            }
            else {
                LocaleManager$JioTypefaces.defaultTypeface = Typeface.DEFAULT;
                typefacePath = null;
            }
            if(typefacePath != null) {
                LocaleManager$JioTypefaces.defaultTypeface = Typeface.createFromFile(typefacePath);
            }
            // typefacePath is reused; the else branch nulls it so the default font's path cannot
            // leak into the monospace slot.
            if(!TextUtils.isEmpty(info.monospacePath)) {
                typefacePath = info.monospacePath;
            }
            else {
                LocaleManager$JioTypefaces.monospaceTypeface = Typeface.MONOSPACE;
                typefacePath = null;
            }
            if(typefacePath != null) {
                LocaleManager$JioTypefaces.monospaceTypeface = Typeface.createFromFile(typefacePath);
            }
            String sansSerifTypefacePath;
            if(!TextUtils.isEmpty(info.sansSerifPath)) {
                sansSerifTypefacePath = info.sansSerifPath;
            }
            else {
                LocaleManager$JioTypefaces.sansSerifTypeface = Typeface.SANS_SERIF;
                sansSerifTypefacePath = null;
            }
            if(sansSerifTypefacePath != null) {
                LocaleManager$JioTypefaces.sansSerifTypeface = Typeface.createFromFile(sansSerifTypefacePath);
            }
            if(!TextUtils.isEmpty(info.serifPath)) {
                serifTypefacePath = info.serifPath;
            }
            else {
                LocaleManager$JioTypefaces.serifTypeface = Typeface.SERIF;
            }
            if(serifTypefacePath != null) {
                LocaleManager$JioTypefaces.serifTypeface = Typeface.createFromFile(serifTypefacePath);
            }
            Configuration configuration = new Configuration();
            // setLocale needs API 17, matching the @TargetApi annotation; earlier releases set the
            // public field.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.locale = info.locale;
            }
            else {
                configuration.setLocale(info.locale);
            }
            // Null display metrics keep the current ones.
            this.appContext.getApplicationContext().getResources().updateConfiguration(configuration, null);
            // Sent only after typefaces and resources are updated, so receivers see the new state;
            // the info travels in the EXTRA_LOCALE_INFO extra.
            Intent intent = new Intent(LocaleManager.getLocaleChangedAction(this.appContext));
            intent.putExtra("EXTRA_LOCALE_INFO", info);
            this.appContext.sendBroadcast(intent);
        }
    }

    private LocaleInfo loadCurrentLocale() {
        try {
            // The service is asked only when nothing is cached and the interface is bound;
            // otherwise the cache, possibly null, is returned.
            if (this.currentLocale == null) {
                if (this.serviceInterface != null) {
                    // Binder failures and JioException are both only logged and leave the cache
                    // unchanged, as does a call that gets no response.
                    JioResponse response = ((LocaleInterface) this.serviceInterface).getCurrentLocale();
                    if (response != null) {
                        // A null result is cached as null, so the next call asks again.
                        this.currentLocale = ((LocaleInfo) response.getResult());
                    }
                }
            }
        } catch (RemoteException e) {
            Log.e(logTag, "getCurrentLocaleInfo", e);
        } catch (JioException e) {
            Log.e(logTag, "getCurrentLocaleInfo", e);
        }
        return this.currentLocale;
    }

    static {
        logTag = LocaleManager.class.getSimpleName();
        LocaleManager.actionSuffix = ".action.LOCALE_CHANGED";
    }
}
