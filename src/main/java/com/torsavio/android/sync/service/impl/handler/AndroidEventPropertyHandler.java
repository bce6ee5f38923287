package com.torsavio.android.sync.service.impl.handler;

import com.torsavio.android.handler.AbstractHandler;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;

/**
 * First on its topics: gives the event the session's server URLs (sm_connection_url,
 * wsg_connection_url, config_connection_url) that it does not carry itself.
 */
public class AndroidEventPropertyHandler extends AbstractHandler {

    private static final String[] URL_KEYS = { "sm_connection_url", "wsg_connection_url", "config_connection_url" };

    public AndroidEventPropertyHandler() {
        super(null);
    }

    @Override
    protected void handleEventInternal(Event event, ServiceReference ref) {
        for (String key : URL_KEYS) {
            String value = fPreferences.getString(key, null);
            if (value != null && event.getProperty(key) == null) {
                event.setProperty(key, value);
            }
        }
    }
}
