package com.torsavio.android.sync.glue.transport;

import com.torsavio.dsp.framework.BundleActivator;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;
import com.torsavio.dsp.service.event.EventHandler;
import com.torsavio.syncml.sdk.transport.Transport;

/**
 * Runs after the operations that talk to the servers (also after failed ones) and closes the
 * shared transport, so that no connection stays open between operations.
 */
public class AndroidHttpTransportDestructor implements BundleActivator, EventHandler {
    private BundleContext context;

    @Override
    public void start(BundleContext bundleContext) {
        context = bundleContext;
    }

    @Override
    public void stop(BundleContext bundleContext) {
    }

    @Override
    public void handleEvent(Event event, ServiceReference reference) {
        Transport transport = (Transport) context.getService(Transport.class.getName());
        if (transport != null) {
            transport.close();
        }
    }
}
