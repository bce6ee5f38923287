package com.torsavio.dsp.service.event;

import com.torsavio.dsp.framework.ServiceReference;

/**
 * A service registered with the "event.topics" property; the reference is the registration that
 * matched, so one object registered twice can tell the two apart by its stage.
 */
public interface EventHandler {

    void handleEvent(Event event, ServiceReference reference);
}
