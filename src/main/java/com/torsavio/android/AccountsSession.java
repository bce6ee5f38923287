package com.torsavio.android;

import com.torsavio.dsp.framework.BundleActivator;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.service.prefs.Preferences;
import com.torsavio.dsp.service.prefs.PreferencesService;
import com.torsavio.dsp.service.systeminfo.SystemInfo;

import java.io.IOException;

/**
 * The preference node of each account ("account_" and the account name). As a SystemInfo it
 * answers framework properties from the node of the session's phoneNumber account.
 */
public class AccountsSession implements BundleActivator, SystemInfo {

    public static final String PREFERENCES_PREFIX = "account_";
    private BundleContext context;

    @Override
    public void start(BundleContext context) {
        this.context = context;
    }

    @Override
    public void stop(BundleContext context) {
    }

    /** Null when the stored node cannot be read. */
    public Preferences getAccountPreferences(BundleContext bundleContext, String account) {
        try {
            return ((PreferencesService) bundleContext.getService(PreferencesService.class.getName()))
                    .getPreferences(PREFERENCES_PREFIX + account);
        } catch (IOException e) {
            return null;
        }
    }

    public Preferences getPreferences(BundleContext bundleContext, String account) {
        return getAccountPreferences(bundleContext, account);
    }

    @Override
    public String getProperty(String key) {
        Preferences session = ((Session) context.getService(Session.class.getName())).getPreferences();
        String account = session == null ? null : session.getString("phoneNumber", null);
        Preferences preferences = account == null ? null : getAccountPreferences(context, account);
        Object value = preferences == null ? null : preferences.get(key);
        return value == null ? null : String.valueOf(value);
    }
}
