package com.torsavio.dsp.framework;

/**
 * One registration of a service: its properties, its priority among the services of the same
 * name (higher first) and its pid ("stage").
 */
public interface ServiceReference {

    Object getService();

    /** The instance kept for the key, where the service is a ServiceInstanceFactory. */
    Object getService(String key);

    Object getProperty(String key);

    void setProperty(String key, Object value);

    void setPriority(int priority);

    String getStage();
}
