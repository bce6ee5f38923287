/*
 * Relays the app's package-specific locale broadcast to an observer: it applies the attached
 * LocaleInfo to the observer's resources, then calls the observer's listener if one is set.
 */
package com.galsavik.mhood.services.api.i18n;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Locale;

class LocaleChangeObserver$1 extends BroadcastReceiver {
    /**
     * Observer whose context and listener are used; it must be non-null before a broadcast
     * arrives.
     */
    LocaleChangeObserver observer;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the action built from the observer context's package name is handled; the intent
        // must carry an action.
        if (intent.getAction().equals(LocaleManager.getLocaleChangedAction(observer.context))) {
            LocaleInfo localeInfo = (LocaleInfo) intent.getParcelableExtra("EXTRA_LOCALE_INFO");
            LocaleChangeObserver.applyLocale(observer, localeInfo);
            if (observer.listener != null) {
                Locale locale = localeInfo.locale;
                observer.listener.onLocaleChanged();
            }
        }
    }
}
