package com.torsavio.dsp.framework;

/**
 * Told when a bundle has started or stopped, or when one of its services failed to start.
 */
public interface BundleListener {

    void bundleEvent(int eventCode, Bundle bundle, Throwable t);
}
