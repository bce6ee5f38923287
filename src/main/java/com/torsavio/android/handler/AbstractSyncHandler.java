/*
 * Adds a cancel path and a blocking sync request helper to the base handler. A cancel topic is
 * forwarded to the sync service as its own cancel event and skips the base error handling and
 * result retagging. Every other topic goes through the base handleEvent. Subclasses call
 * runSyncOperationForResult from handleEventInternal, which copies the sync service's reply onto
 * the incoming event so the base class can retag it with the response topic.
 */
package com.torsavio.android.handler;

import com.torsavio.android.sync.glue.sync.SyncActions;
import com.torsavio.android.sync.glue.sync.SyncConstants;
import com.torsavio.android.sync.glue.sync.SyncService;
import com.torsavio.android.wsg.Params;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;

import java.util.Hashtable;

/**
 * AbstractSyncHandler Handles the common mechanism for all sync related event
 * handlers
 * 
 * 
 */

public abstract class AbstractSyncHandler extends AbstractHandler implements
        SyncConstants, Params {

    public AbstractSyncHandler (String responseTopic) {
        super (responseTopic);
    }

    @Override
    public void handleEvent (Event event, ServiceReference ref) {
        if ("sp/action/cancel".equals (event.getTopic ()))
        {
            fContext.sendEvent (new Event (SyncService.SYNC_EVENT_TRANSACTIONS_CANCEL,
                    null, null, event.getSource ()));

        } else
            super.handleEvent (event, ref);

    }

    protected final Object runSyncOperationForResult (final Event event,
                                                      final SyncActions syncActions,
                                                      final Hashtable <String, Object> properties)
    {
        final Event syncEvent = new Event (
                SyncService.SYNC_EVENT_TRANSACTIONS_REQUEST,
                syncActions, properties, event.getSource ());

        fContext.sendEvent (syncEvent);
        // The reply must already be set when sendEvent returns; results_0 holds the first returned
        // value.
        event.setResult (syncEvent.getResult ());
        final Object result = syncEvent.getResult ().getProperty ("results_0");
        return result;
    }

}
