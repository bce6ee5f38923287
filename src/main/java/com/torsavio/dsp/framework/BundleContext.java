package com.torsavio.dsp.framework;

import com.torsavio.dsp.service.event.Event;

import java.util.Hashtable;

/**
 * What the framework hands to each service: registered services by name, the start properties,
 * registration of services by class name, and the event channel.
 */
public interface BundleContext {

    Object getService(String name);

    String getProperty(String key);

    ServiceReference getServiceReference(String name);

    ServiceReference[] getServiceReferences(String name);

    ServiceReference registerService(String name, String className);

    ServiceReference registerServiceObject(String name, Object service);

    ServiceReference registerServiceWithScope(String name, String className, Hashtable properties, int scope);

    ServiceReference registerServiceWithPid(String name, String className, Hashtable properties, int scope,
            String pid);

    void sendEvent(Event event);

    void postEvent(Event event);

    void addBundleListener(BundleListener listener);
}
