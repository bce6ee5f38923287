package com.torsavio.dsp.service.event;

/**
 * Delivers events to the EventHandlers registered on their topic: sendEvent on the caller's
 * thread, postEvent on the admin's own thread.
 */
public interface EventAdmin {

    void sendEvent(Event event);

    void postEvent(Event event);
}
