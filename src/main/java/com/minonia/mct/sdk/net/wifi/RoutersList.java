package com.minonia.mct.sdk.net.wifi;

import android.content.Context;

import com.minonia.mct.sdk.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

/**
 * The Wi-Fi routers that the transfer knows: the whitelist of routers it may join by itself and
 * the blacklist of networks it must not use (arrays mct_routers_whitelist and
 * mct_routers_blacklist). SSIDs match with or without the quotes that Android puts around them.
 */
public class RoutersList {
    private final Set<String> whitelist;
    private final Set<String> blacklist;

    @Inject
    public RoutersList(Context context) {
        whitelist = new HashSet<String>(Arrays.asList(context.getResources().getStringArray(R.array.mct_routers_whitelist)));
        blacklist = new HashSet<String>(Arrays.asList(context.getResources().getStringArray(R.array.mct_routers_blacklist)));
    }

    static String unquote(String ssid) {
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public final boolean isWhitelisted(String ssid) {
        return whitelist.contains(unquote(ssid));
    }

    public final boolean isBlacklisted(String ssid) {
        return blacklist.contains(unquote(ssid));
    }

    /** Whether the SSID is one of the known (whitelisted) routers. */
    public final boolean contains(String ssid) {
        return isWhitelisted(ssid);
    }

    public final boolean isEmpty() {
        return whitelist.isEmpty();
    }
}
