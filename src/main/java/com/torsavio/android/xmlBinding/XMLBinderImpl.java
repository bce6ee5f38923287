/*
 * Bundle activator whose start and stop hooks do nothing, and service factory that builds a new
 * instance each time a service is requested.
 */
package com.torsavio.android.xmlBinding;

import com.torsavio.dsp.framework.BundleActivator;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.framework.ServiceFactory;

public class XMLBinderImpl implements Binder,BundleActivator,ServiceFactory {

    @Override
    public Object getService() {
        return new XMLBinderImpl();
    }

    @Override
    public void start(BundleContext context) {
    }

    @Override
    public void stop(BundleContext context) {
    }

}
