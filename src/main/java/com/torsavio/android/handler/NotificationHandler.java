package com.torsavio.android.handler;

import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;

import java.util.Hashtable;

/**
 * Server-alerted sync: a server-alert SMS (sp/broadcast/sms) starts a sync of its account, marked
 * as an SMS sync (syncTypeInProgress 3) while it runs; the account's SMS mark is cleared after it.
 */
public class NotificationHandler extends AbstractHandler {

    public NotificationHandler() {
        super("sp/broadcast/sms/complete");
    }

    @Override
    protected void handleEventInternal(Event event, ServiceReference ref) {
        if (!"sp/broadcast/sms".equals(event.getTopic())) {
            return;
        }
        String accountName = (String) event.getProperty("accountName");
        Hashtable<String, Object> props = new Hashtable<String, Object>(event.getProperties());
        fPreferences.putInt("syncTypeInProgress", 3);
        try {
            Event sync = new Event("sp/action/sync", null, props, event.getSource());
            fContext.sendEvent(sync);
            event.setResult(sync.getResult());
        } finally {
            fPreferences.putInt("syncTypeInProgress", -1);
            if (accountName != null) {
                writeIntoAccountsPrefs("smsEventInProgress", -1, 3, accountName);
            }
        }
    }
}
