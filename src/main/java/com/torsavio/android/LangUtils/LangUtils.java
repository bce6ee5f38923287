package com.torsavio.android.LangUtils;

/**
 * String helpers.
 */
public final class LangUtils {

    private LangUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
