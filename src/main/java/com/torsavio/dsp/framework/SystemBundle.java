package com.torsavio.dsp.framework;

import java.util.Hashtable;

/**
 * The framework itself as a bundle: configured by init, then started and stopped.
 */
public interface SystemBundle extends Bundle {

    void init(Hashtable config);

    void start();

    void stop();
}
