package com.torsavio.android.handler;

import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;
import com.torsavio.dsp.service.prefs.Preferences;

import java.io.IOException;

/**
 * Session management: store writes the session and, when the event names one, the account's
 * preferences to their files. The session node is read from its file when first asked for, so a
 * load finds it in place.
 */
public class SessionHandler extends AbstractHandler {

    public SessionHandler() {
        super("sp/action/sessionManagement/complete");
    }

    @Override
    protected void handleEventInternal(Event event, ServiceReference ref) throws IOException {
        if ("sp/action/sessionManagement/store".equals(event.getTopic())) {
            fPreferences.save();
            String accountName = (String) event.getProperty("accountName");
            if (accountName != null) {
                Preferences account = getAccountPreferences(accountName);
                if (account != null) {
                    account.save();
                }
            }
        }
    }
}
