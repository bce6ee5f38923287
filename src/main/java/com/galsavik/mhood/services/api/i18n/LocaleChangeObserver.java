/*
 * Holds the context whose resources switch to a new locale and the listener told afterwards; the
 * static applyLocale does the switch for the receiver that handles the locale broadcast.
 */
package com.galsavik.mhood.services.api.i18n;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public class LocaleChangeObserver {
    Context context;
    LocaleChangeObserver$LocaleChangedListener listener;

    /* Updates the observer's resources to the locale carried by the given info. */
    static void applyLocale(LocaleChangeObserver observer, LocaleInfo localeInfo) {
        // A null info, or a null locale inside it, leaves resources unchanged.
        if (localeInfo != null) {
            Locale locale = localeInfo.locale;
            if (locale != null) {
                Configuration conf = new Configuration();
                // Configuration.setLocale exists from API 17; older releases set the public locale
                // field.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    conf.locale = locale;
                } else {
                    conf.setLocale(locale);
                }
                // Null display metrics keep the current ones.
                observer.context.getResources().updateConfiguration(conf, null);
            }
        }
    }
}
