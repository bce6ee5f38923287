package com.torsavio.dsp.framework;

/**
 * A unit that the framework starts and stops. The event codes are those that bundle listeners get.
 */
public interface Bundle {

    int RESOLVED = 4;
    int STARTING = 8;
    int STOPPING = 16;
    int ACTIVE = 32;

    int EVENT_STARTED = 2;
    int EVENT_STOPPED = 4;
    int EVENT_ERROR = 8;

    int getState();

    BundleContext getBundleContext();
}
