package com.torsavio.android.handler;

import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;

/**
 * On sp/action/init, which the service posts once the framework has started, loads the session.
 */
public class InitHandler extends AbstractHandler {

    public InitHandler() {
        super("sp/action/init/complete");
    }

    @Override
    protected void handleEventInternal(Event event, ServiceReference ref) {
        Event load = new Event("sp/action/sessionManagement/load", null, event.getProperties(), event.getSource());
        fContext.sendEvent(load);
        event.setResult(load.getResult());
    }
}
