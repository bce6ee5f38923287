/*
 * Probes an HTTP endpoint that normally answers 204 to decide whether the network sits behind a
 * captive portal. Any doubt is treated as a portal.
 */
package com.galsavik.mhood.services.api.util;

import com.galsavik.logging.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class CommonUtils {
    public static boolean isCaptivePortal() {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL("http://clients3.google.com/generate_204").openConnection();
            // Redirects are not followed, so a portal's redirect shows up as a non-204 code
            // instead of being resolved.
            con.setInstanceFollowRedirects(false);
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.setUseCaches(false);
            // Forces the request to be sent; connection failures, timeouts and error responses
            // surface here as IOException.
            con.getInputStream();
            boolean z = con.getResponseCode() != 204;
            Log.debug(CommonUtils.class, "is captive portal: " + z);
            return z;
        } catch (IOException e) {
            Log.warn(CommonUtils.class, "Captive portal check. A network issue exists. Consider a captive portal.", e);
            // Failure returns true, so callers treat an unreachable probe the same as a portal.
            return true;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
