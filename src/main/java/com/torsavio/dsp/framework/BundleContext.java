package com.torsavio.dsp.framework;

/**
 * What the framework hands to each service: registered services by name and the start properties.
 */
public interface BundleContext {

    Object getService(String name);

    String getProperty(String key);
}
