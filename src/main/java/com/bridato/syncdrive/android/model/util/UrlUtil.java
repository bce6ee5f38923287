package com.bridato.syncdrive.android.model.util;

/**
 * URL helpers.
 */
public final class UrlUtil {

    private UrlUtil() {
    }

    /**
     * Collapses repeated slashes after the scheme and drops trailing ones, so that a path can be
     * appended with a leading slash: "http://h//a/" becomes "http://h/a". Null stays null.
     */
    public static String normalizeUrl(String url) {
        if (url == null) {
            return null;
        }
        int schemeEnd = url.indexOf("://");
        String scheme = schemeEnd < 0 ? "" : url.substring(0, schemeEnd + 3);
        String rest = schemeEnd < 0 ? url : url.substring(schemeEnd + 3);
        return scheme + rest.replaceAll("/{2,}", "/").replaceAll("/+$", "");
    }
}
