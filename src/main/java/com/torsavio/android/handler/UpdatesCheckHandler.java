package com.torsavio.android.handler;

import com.torsavio.android.am.AmService;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;

import java.util.Hashtable;
import java.util.Map;

/**
 * The update check: AM transaction 1 through AmService; its answer (status and, when there is one,
 * the update URL updUrl) comes back as results_0, and the update URL is kept in the session. An
 * offered update (status 1) is a failure with resultCode 14 and failure.updUrl.
 * sp/action/cancel cancels the running check.
 */
public class UpdatesCheckHandler extends AbstractHandler {

    public UpdatesCheckHandler() {
        super("sp/action/checkForUpdate/complete");
    }

    @Override
    protected void handleEventInternal(Event event, ServiceReference ref) {
        if ("sp/action/cancel".equals(event.getTopic())) {
            fContext.sendEvent(new Event(AmService.CANCEL_EVENT, null, new Hashtable<String, Object>(), event.getSource()));
            return;
        }
        Event request = new Event(AmService.REQUEST_EVENT, Integer.valueOf(1), new Hashtable<String, Object>(),
                event.getSource());
        fContext.sendEvent(request);
        Event response = request.getResponse();
        Object answer = response.getProperty("results_0");
        if (answer instanceof Map && ((Map<?, ?>) answer).get("updUrl") != null) {
            fPreferences.putString("updUrl", (String) ((Map<?, ?>) answer).get("updUrl"));
        }
        // status 1, a newer version offered, fails the check with the app's "update available"
        // (14), its address as failure.updUrl for the update notification and screen
        if (answer instanceof Map && Integer.valueOf(1).equals(((Map<?, ?>) answer).get("status"))) {
            response.setStatus(3);
            response.getProperties().put("resultCode", Integer.valueOf(14));
            if (((Map<?, ?>) answer).get("updUrl") != null) {
                response.getProperties().put("failure.updUrl", ((Map<?, ?>) answer).get("updUrl"));
            }
        }
        event.setResult(response);
    }
}
