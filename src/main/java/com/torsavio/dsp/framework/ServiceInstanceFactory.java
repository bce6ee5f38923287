package com.torsavio.dsp.framework;

/**
 * A service that hands out one instance per key.
 */
public interface ServiceInstanceFactory {

    Object getInstance(String key);
}
