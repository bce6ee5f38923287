package com.torsavio.syncml.sdk.utils;

import java.net.URI;

/**
 * URL helpers of the SDK.
 */
public final class Utils {
    private Utils() {
    }

    /**
     * A redirect's Location resolved against the URL of the request: an absolute location stays
     * as it is, a relative one is taken from the base.
     */
    public static String resolveUrl(String base, String location) {
        return URI.create(base).resolve(location.trim()).toString();
    }
}
