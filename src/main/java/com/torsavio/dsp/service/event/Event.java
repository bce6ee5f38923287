package com.torsavio.dsp.service.event;

import java.util.Hashtable;
import java.util.Map;

/**
 * An event on a topic, with an action (the request data), properties and the sender's listener.
 * Handlers set the status (0 ok, 2 cancelled, 3 failed) and the result, a response Event that
 * goes back to the sender. The properties table is shared, not copied, when a Hashtable is given.
 */
public class Event {

    private String topic;
    private Object action;
    private Hashtable<String, Object> properties;
    private int status;
    private Object listener;
    private Event result;
    private boolean completed;

    public Event() {
    }

    public Event(String topic, Object action, Map properties, Object listener) {
        this(topic, action, properties, 0, listener);
    }

    @SuppressWarnings("unchecked")
    public Event(String topic, Object action, Map properties, int status, Object listener) {
        this.topic = topic;
        this.action = action;
        if (properties instanceof Hashtable || properties == null) {
            this.properties = (Hashtable<String, Object>) properties;
        } else {
            this.properties = new Hashtable<String, Object>(properties);
        }
        this.status = status;
        this.listener = listener;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    /** The action given at construction, or the topic where none was given. */
    public Object getAction() {
        return action != null ? action : topic;
    }

    public Object getData() {
        return action;
    }

    public Hashtable<String, Object> getProperties() {
        return properties;
    }

    public Hashtable<String, Object> getParams() {
        return properties;
    }

    public Hashtable<String, Object> getAttributes() {
        return properties;
    }

    public void setProperties(Hashtable<String, Object> properties) {
        this.properties = properties;
    }

    public void setAttributes(Hashtable<String, Object> properties) {
        this.properties = properties;
    }

    public Object getProperty(String key) {
        return properties == null ? null : properties.get(key);
    }

    public Object getParam(String key) {
        return getProperty(key);
    }

    public Object getAttribute(String key) {
        return getProperty(key);
    }

    public void setProperty(String key, Object value) {
        if (properties == null) {
            properties = new Hashtable<String, Object>();
        }
        properties.put(key, value);
    }

    public void setAttribute(String key, Object value) {
        setProperty(key, value);
    }

    public Object getListener() {
        return listener;
    }

    public Object getOrigin() {
        return listener;
    }

    public Object getSource() {
        return listener;
    }

    public Object getCallback() {
        return listener;
    }

    public Event getResult() {
        return result;
    }

    public Event getResponse() {
        return result;
    }

    public Event getResultEvent() {
        return result;
    }

    public void setResult(Event result) {
        this.result = result;
    }

    public void setResponse(Event result) {
        this.result = result;
    }

    public void respond(Event result) {
        this.result = result;
    }

    public void setResultEvent(Event result) {
        this.result = result;
    }

    public int getStatus() {
        return status;
    }

    public int getResultCode() {
        return status;
    }

    public int getOperationResult() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setErrorCode(int status) {
        this.status = status;
    }

    public void setResultCode(int status) {
        this.status = status;
    }

    public void setState(int status) {
        this.status = status;
    }

    /** Called by the event admin once every handler has seen the event. */
    public synchronized void setCompleted() {
        completed = true;
        notifyAll();
    }

    /** Blocks until the event admin has delivered the event. */
    public synchronized void waitForCompletion() {
        while (!completed) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
