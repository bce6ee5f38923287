package com.torsavio.android.sync.service.impl.handler;

import com.torsavio.android.handler.AbstractHandler;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;

/**
 * A sync that the client side asks for (sp/action/clientSync) runs as a sync of the account.
 */
public class AndroidSyncRequestHandler extends AbstractHandler {

    public AndroidSyncRequestHandler() {
        super(null);
    }

    @Override
    protected void handleEventInternal(Event event, ServiceReference ref) {
        Event sync = new Event("sp/action/sync", null, event.getProperties(), event.getSource());
        fContext.sendEvent(sync);
        event.setResult(sync.getResult());
    }
}
