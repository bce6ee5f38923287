package com.torsavio.dsp.service.systeminfo;

/**
 * A source of framework properties; BundleContext.getProperty asks the registered ones in order of
 * priority and takes the first value.
 */
public interface SystemInfo {

    String getProperty(String key);
}
