package com.torsavio.dsp.framework.impl;

import com.torsavio.dsp.framework.BundleActivator;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.framework.BundleListener;
import com.torsavio.dsp.framework.ServiceFactory;
import com.torsavio.dsp.framework.ServiceInstanceFactory;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.framework.SystemBundle;
import com.torsavio.dsp.service.event.Event;
import com.torsavio.dsp.service.event.EventAdmin;
import com.torsavio.dsp.service.systeminfo.SystemInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * The system bundle, loaded by name. Services are registered by class name and created with their
 * no-argument constructor when the framework starts (or earlier, when first asked for); those that
 * are BundleActivators are then started with this context. Registrations with scope 0 share one
 * instance per class, so an object registered under two names (or twice, with two pids) is one
 * object. Properties come from the init config, then from the SystemInfo services by priority.
 */
public class Framework implements SystemBundle, BundleContext {

    private final Vector<Registration> registrations = new Vector<Registration>();
    private final Hashtable<String, Object> sharedInstances = new Hashtable<String, Object>();
    private final Set<Object> startedInstances = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private final Vector<BundleListener> listeners = new Vector<BundleListener>();
    private final Vector<Object> activatorInstances = new Vector<Object>();
    private Hashtable config = new Hashtable();
    private int state;

    @Override
    public void init(Hashtable config) {
        this.config = config;
        state = RESOLVED;
    }

    @Override
    public BundleContext getBundleContext() {
        return this;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void start() {
        state = STARTING;
        Object activators = config.get("systembundle.activators");
        if (activators instanceof Vector) {
            for (Object activator : (Vector) activators) {
                try {
                    Object instance = activator instanceof String ? create((String) activator) : activator;
                    activatorInstances.addElement(instance);
                    startInstance(instance);
                } catch (Exception e) {
                    fireBundleEvent(EVENT_ERROR, e);
                }
            }
        }
        for (Registration registration : new ArrayList<Registration>(registrations)) {
            try {
                registration.activate();
            } catch (Exception e) {
                fireBundleEvent(EVENT_ERROR, e);
            }
        }
        state = ACTIVE;
        fireBundleEvent(EVENT_STARTED, null);
    }

    @Override
    public void stop() {
        state = STOPPING;
        List<Registration> all = new ArrayList<Registration>(registrations);
        Collections.reverse(all);
        for (Registration registration : all) {
            stopInstance(registration.instance);
        }
        List<Object> activators = new ArrayList<Object>(activatorInstances);
        activatorInstances.removeAllElements();
        Collections.reverse(activators);
        for (Object instance : activators) {
            stopInstance(instance);
        }
        state = RESOLVED;
        fireBundleEvent(EVENT_STOPPED, null);
    }

    /** Stops an instance that was started, once; a second call finds it no longer started. */
    private void stopInstance(Object instance) {
        boolean started;
        synchronized (this) {
            started = startedInstances.remove(instance);
        }
        if (started && instance instanceof BundleActivator) {
            try {
                ((BundleActivator) instance).stop(this);
            } catch (Exception e) {
                fireBundleEvent(EVENT_ERROR, e);
            }
        }
    }

    private void fireBundleEvent(int code, Throwable t) {
        for (BundleListener listener : new ArrayList<BundleListener>(listeners)) {
            listener.bundleEvent(code, this, t);
        }
    }

    @Override
    public void addBundleListener(BundleListener listener) {
        listeners.addElement(listener);
    }

    @Override
    public Object getService(String name) {
        ServiceReference reference = getServiceReference(name);
        return reference == null ? null : reference.getService();
    }

    @Override
    public ServiceReference getServiceReference(String name) {
        ServiceReference[] references = getServiceReferences(name);
        return references.length == 0 ? null : references[0];
    }

    /** The registrations under the name, highest priority first, equal ones in registration order. */
    @Override
    public ServiceReference[] getServiceReferences(String name) {
        List<Registration> found = new ArrayList<Registration>();
        for (Registration registration : new ArrayList<Registration>(registrations)) {
            if (registration.name.equals(name)) {
                found.add(registration);
            }
        }
        Collections.sort(found, (a, b) -> Integer.compare(b.priority, a.priority));
        return found.toArray(new ServiceReference[found.size()]);
    }

    @Override
    public String getProperty(String key) {
        Object value = config.get(key);
        if (value instanceof String) {
            return (String) value;
        }
        for (ServiceReference reference : getServiceReferences(SystemInfo.class.getName())) {
            String property = ((SystemInfo) reference.getService()).getProperty(key);
            if (property != null) {
                return property;
            }
        }
        return null;
    }

    @Override
    public ServiceReference registerService(String name, String className) {
        return register(name, className, null, null, -1, null);
    }

    @Override
    public ServiceReference registerServiceObject(String name, Object service) {
        return register(name, service.getClass().getName(), service, null, -1, null);
    }

    @Override
    public ServiceReference registerServiceWithScope(String name, String className, Hashtable properties, int scope) {
        return register(name, className, null, properties, scope, null);
    }

    @Override
    public ServiceReference registerServiceWithPid(String name, String className, Hashtable properties, int scope,
            String pid) {
        return register(name, className, null, properties, scope, pid);
    }

    private ServiceReference register(String name, String className, Object instance, Hashtable properties,
            int scope, String pid) {
        Registration registration = new Registration(name, className, instance, scope, pid);
        if (properties != null) {
            registration.properties.putAll(properties);
        }
        registrations.addElement(registration);
        return registration;
    }

    @Override
    public void sendEvent(Event event) {
        ((EventAdmin) getService(EventAdmin.class.getName())).sendEvent(event);
    }

    @Override
    public void postEvent(Event event) {
        ((EventAdmin) getService(EventAdmin.class.getName())).postEvent(event);
    }

    private static Object create(String className) throws Exception {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    /** Starts an activator once, however many registrations share it. */
    private void startInstance(Object instance) throws Exception {
        synchronized (this) {
            if (!startedInstances.add(instance)) {
                return;
            }
            if (instance instanceof BundleActivator) {
                try {
                    ((BundleActivator) instance).start(this);
                } catch (Exception e) {
                    startedInstances.remove(instance);
                    throw e;
                }
            }
        }
    }

    private class Registration implements ServiceReference {

        final String name;
        final String className;
        final int scope;
        final String pid;
        final Hashtable<String, Object> properties = new Hashtable<String, Object>();
        int priority;
        Object instance;

        Registration(String name, String className, Object instance, int scope, String pid) {
            this.name = name;
            this.className = className;
            this.instance = instance;
            this.scope = scope;
            this.pid = pid;
        }

        /** Creates the instance on first use and starts it. */
        Object activate() throws Exception {
            Object created;
            synchronized (Framework.this) {
                if (instance == null) {
                    instance = scope == 0 ? sharedInstances.get(className) : null;
                    if (instance == null) {
                        instance = create(className);
                        if (scope == 0) {
                            sharedInstances.put(className, instance);
                        }
                    }
                }
                created = instance;
            }
            startInstance(created);
            return created;
        }

        private Object activated() {
            try {
                return activate();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException("service " + className + " could not be started", e);
            }
        }

        @Override
        public Object getService() {
            Object service = activated();
            return service instanceof ServiceFactory ? ((ServiceFactory) service).getService() : service;
        }

        @Override
        public Object getService(String key) {
            Object service = activated();
            return service instanceof ServiceInstanceFactory ? ((ServiceInstanceFactory) service).getInstance(key)
                    : getService();
        }

        @Override
        public Object getProperty(String key) {
            return properties.get(key);
        }

        @Override
        public void setProperty(String key, Object value) {
            properties.put(key, value);
        }

        @Override
        public void setPriority(int priority) {
            this.priority = priority;
        }

        @Override
        public String getStage() {
            return pid;
        }
    }
}
