package com.torsavio.android.sync.service.impl.handler;

import com.torsavio.android.handler.AbstractHandler;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;

import java.util.Hashtable;

/**
 * Applies the settings an apply-settings request carries: server URLs and the log flag go to the
 * settings table and the session (sp/action/applyUrlChanges), a sync schedule to the contacts
 * dataclass settings (sp/action/storeSyncSchedule), and then the dataclass settings are applied
 * (sp/action/applyDataclassSettings). A failed step fails the request with its result.
 */
public class ApplySettingsHandler extends AbstractHandler {

    private static final String[] URL_KEYS = { "sm_connection_url", "wsg_connection_url", "config_connection_url",
            "log_enabled" };

    public ApplySettingsHandler() {
        super("sp/action/applySettings/complete");
    }

    @Override
    protected void handleEventInternal(Event event, ServiceReference ref) {
        Hashtable<String, Object> props = event.getProperties();
        for (String key : URL_KEYS) {
            if (props.containsKey(key)) {
                if (!send("sp/action/applyUrlChanges", props, event)) {
                    return;
                }
                break;
            }
        }
        if (props.containsKey("sync.schedule") && !send("sp/action/storeSyncSchedule", props, event)) {
            return;
        }
        if (props.containsKey("accountName")) {
            send("sp/action/applyDataclassSettings", props, event);
        }
    }

    private boolean send(String topic, Hashtable<String, Object> props, Event event) {
        Event step = new Event(topic, null, new Hashtable<String, Object>(props), event.getSource());
        fContext.sendEvent(step);
        if (step.getResult().getStatus() != 0) {
            event.setResult(step.getResult());
            return false;
        }
        return true;
    }
}
