/*
 * Runs the dedupe sync operation for the account named in the event and repeats it while the
 * server keeps answering with a session id. It then replaces the event's response with one
 * carrying the dedupe result.
 */
package com.torsavio.android.handler;

import com.torsavio.android.dsp.log.Log;
import com.torsavio.android.dsp.log.LogImpl;
import com.torsavio.android.sync.glue.sync.SyncActions;
import com.torsavio.android.wsgModel.DedupeContactHistory;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;

import java.util.Hashtable;

public class DedupeHandler extends AbstractSyncHandler {

    private static final String logTag = DedupeHandler.class.getSimpleName();
    public Log log = LogImpl.getInstance();

    public DedupeHandler() {
        super(null);
    }

    @Override
    protected void handleEventInternal(Event event, ServiceReference ref) {
        log.logDebug(logTag, "handleEventInternal get topic is %s", event.getTopic());
        // Any other topic is logged and ignored. The account's userName is read from account
        // preferences and set on the event before the first run.
        if (event.getTopic().equals("sp/action/dedupe")) {
            final String authUserName = readFromAccountsPrefs("userName",
                    (String) event.getAttribute("accountName"));
            event.setAttribute("userName", authUserName);
            boolean pingRequired = false;
            do {
                pingRequired = false;
                final DedupeContactHistory contactHistory = (DedupeContactHistory) super
                        .runSyncOperationForResult(event, SyncActions.SYNC_TASK_DEDUPE, event.getAttributes());
                // A null result or a non-zero status stops the loop and leaves the response as the
                // operation set it.
                if (contactHistory != null) {
                    if (event.getResponse().getStatus() == 0) {
                        if (contactHistory.getSessionId() != null) {
                            // server pinged back; repeat the request within the same session
                            log.logDebug(logTag,
                                    "Received ping from server, so requesting again with the session-id");

                            // The result goes back into the attributes passed to the next run, so
                            // the repeated request carries the returned session id.
                            event.getAttributes().put("DEDUPE_OR_HISTORY", contactHistory);
                            pingRequired = true;
                        } else {
                            final Event responseEvent = new Event();
                            Hashtable data = new Hashtable();
                            // dedupeResponse is added only when present, so a finished run with no
                            // dedupe data yields a response with empty attributes.
                            if (contactHistory.getDedupeResponse() != null) {
                                data.put("dedupeResponse", contactHistory.getDedupeResponse());
                            }
                            responseEvent.setAttributes(data);
                            event.setResponse(responseEvent);
                            pingRequired = false;
                        }
                    }

                } else {
                    pingRequired = false;
                }
            } while (pingRequired);

        }
    }
}
