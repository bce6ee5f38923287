package com.torsavio.dsp.framework;

/**
 * A service that the framework starts with its bundle context and stops on shutdown.
 */
public interface BundleActivator {

    void start(BundleContext context) throws Exception;

    void stop(BundleContext context) throws Exception;
}
