package com.torsavio.dsp.framework.impl;

import com.torsavio.dsp.framework.BundleActivator;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;
import com.torsavio.dsp.service.event.EventAdmin;
import com.torsavio.dsp.service.event.EventHandler;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hands an event to every EventHandler whose "event.topics" holds its topic, highest priority
 * first. Once the event has failed (a status other than 0 on the event or its result), only the
 * handlers registered with "event.handle.fail.events" still get it. A handler that throws fails
 * the event with status 3 and the exception in the result's "exception" property. The sender
 * gets a result in any case, and the event's status is the result's.
 */
public class EventAdminImpl implements EventAdmin, BundleActivator {

    private BundleContext context;
    private ExecutorService postQueue;

    @Override
    public void start(BundleContext context) {
        this.context = context;
        postQueue = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "EventAdmin");
            thread.setDaemon(true);
            return thread;
        });
    }

    @Override
    public void stop(BundleContext context) {
        postQueue.shutdown();
    }

    @Override
    public void sendEvent(Event event) {
        deliver(event);
    }

    @Override
    public void postEvent(Event event) {
        postQueue.execute(() -> deliver(event));
    }

    private void deliver(Event event) {
        boolean failed = event.getStatus() != 0
                || (event.getResult() != null && event.getResult().getStatus() != 0);
        for (ServiceReference reference : context.getServiceReferences(EventHandler.class.getName())) {
            Object topics = reference.getProperty("event.topics");
            if (!(topics instanceof String[]) || !Arrays.asList((String[]) topics).contains(event.getTopic())) {
                continue;
            }
            if (failed && !Boolean.TRUE.equals(reference.getProperty("event.handle.fail.events"))) {
                continue;
            }
            try {
                ((EventHandler) reference.getService()).handleEvent(event, reference);
            } catch (Exception e) {
                Event result = event.getResult() != null ? event.getResult() : new Event();
                result.setStatus(3);
                result.setProperty("exception", e);
                event.setResult(result);
            }
            failed = failed || event.getStatus() != 0
                    || (event.getResult() != null && event.getResult().getStatus() != 0);
        }
        if (event.getResult() == null) {
            event.setResult(new Event(event.getTopic(), null, new Hashtable<String, Object>(), event.getStatus(),
                    event.getListener()));
        }
        event.setStatus(event.getResult().getStatus());
        event.setCompleted();
    }
}
