package com.torsavio.dsp.framework;

/**
 * A service that hands each consumer an object of its own.
 */
public interface ServiceFactory {

    Object getService();
}
