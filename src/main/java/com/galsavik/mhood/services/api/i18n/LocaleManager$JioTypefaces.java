/*
 * Process-wide typeface slots that start as the platform defaults and are replaced by
 * LocaleManager.applyLocale with fonts loaded from the locale's paths; the private constructor
 * keeps the class static-only.
 */
package com.galsavik.mhood.services.api.i18n;

import android.graphics.Typeface;

public final class LocaleManager$JioTypefaces {
    public static Typeface defaultTypeface;
    public static Typeface monospaceTypeface;
    public static Typeface sansSerifTypeface;
    public static Typeface serifTypeface;

    static {
        defaultTypeface = Typeface.DEFAULT;
        serifTypeface = Typeface.SERIF;
        sansSerifTypeface = Typeface.SANS_SERIF;
        monospaceTypeface = Typeface.MONOSPACE;
    }

    private LocaleManager$JioTypefaces() {
    }
}
