/*
 * Runs account-management requests that arrive as events and cancels them on request. start caches
 * the bundle context, an empty task list and the Session service's preferences, and handleEvent
 * refreshes those preferences on every event. A request event runs synchronously: it builds an
 * AMManager over the Transport service, wraps it in an AmTask kept in the list while it runs, and
 * sets the task's result event as the response. A cancel event can therefore only reach tasks
 * still running on another thread.
 */
package com.torsavio.android.am;

import com.torsavio.android.Session;
import com.torsavio.android.sync.rpc.ErrorCodes;
import com.torsavio.android.wsg.Params;
import com.torsavio.dsp.framework.BundleActivator;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;
import com.torsavio.dsp.service.event.EventHandler;
import com.torsavio.dsp.service.prefs.Preferences;
import com.torsavio.syncml.sdk.am.AMManager;
import com.torsavio.syncml.sdk.core.ProgressListener;
import com.torsavio.syncml.sdk.transport.ConnectionInfo;
import com.torsavio.syncml.sdk.transport.Transport;

import java.util.Hashtable;
import java.util.Vector;

public class AmService implements BundleActivator, EventHandler, Params {
    public static final String REQUEST_EVENT = (AmService.class.getName() + "/req");
    public static final String RESPONSE_EVENT = (AmService.class.getName() + "/resp");
    public static final String CANCEL_EVENT = (AmService.class.getName() + "/cancel");
    private BundleContext context;
    private Preferences preferences;
    /**
     * Tasks currently executing; cancel handling locks this list while it scans it.
     */
    private Vector<AmTask> tasks;

    @Override
    public void start(BundleContext context) {
        this.context = context;
        this.tasks = new Vector();
        this.preferences = ((Session) context.getService(Session.class.getName())).getPreferences();
    }

    @Override
    public void stop(BundleContext context) {
    }

    @Override
    public void handleEvent(Event e, ServiceReference serviceReference) {
        // Re-read on every event so that an AmTask, which reads getPreferences in its constructor,
        // sees the current settings.
        this.preferences = ((Session) this.context.getService(Session.class.getName())).getPreferences();
        if (REQUEST_EVENT.equals(e.getTopic())) {
            Transport transport = (Transport) this.context.getService(Transport.class.getName());
            // With no transport the request fails at once with status 3 and
            // REQUIRED_SERVICE_MISSING, and no task is created.
            if (transport == null) {
                Hashtable h = new Hashtable();
                h.put("resultCode", Integer.valueOf(ErrorCodes.REQUIRED_SERVICE_MISSING));
                e.setResponse(new Event(RESPONSE_EVENT, null, h, 3, e.getListener()));
                return;
            }
            Object requestId;
            String amSessionId;
            if (e.getProperties() != null) {
                requestId = e.getProperties().get("id");
                amSessionId = (String) e.getProperties().get("amSessionID");
            } else {
                requestId = null;
                amSessionId = null;
            }
            // A fresh Object gives the task an id that no cancel event can match by identity, so
            // only a cancel with no id can reach it.
            if (requestId == null) {
                requestId = new Object();
            }
            ConnectionInfo connectionInfo = new ConnectionInfo();
            connectionInfo.setContentEncoding(this.preferences.getString("conEnc", "text/plain"));
            connectionInfo.setUrl(this.preferences.getString("sm_connection_url", (String) null) + "/account");
            AMManager amManager = new AMManager(transport, connectionInfo, amSessionId);
            // Retry count, retry delay and timeout default to 3, 5 and 110 when the preferences
            // lack them.
            amManager.setConnectionProperties(this.preferences.getInt("network_retries_count_int", 3), this.preferences.getInt("network_retry_delay_int", 5), this.preferences.getInt("network_timeout_int", 110));
            e.getProperties();
            AmTask amTask = new AmTask(this, requestId, e.getData(), amManager);
            // Added to the list before execute so a cancel on another thread can find it; removed
            // once execute returns.
            this.tasks.addElement(amTask);
            e.setResponse(amTask.execute((ProgressListener) e.getListener()));
            this.tasks.removeElement(amTask);
            if (this.preferences != null) {
                // After a redirect, the new URL is pushed as sm_connection_url through an
                // applySettings event, and this handler blocks until that event completes.
                if (connectionInfo.getRedirectUrl() != null && connectionInfo.isRedirected()) {
                    String redirectUrl = connectionInfo.getRedirectUrl();
                    ProgressListener progressListener = (ProgressListener) e.getListener();
                    Hashtable settings = new Hashtable();
                    settings.put("sm_connection_url", redirectUrl);
                    settings.put("updateURL", Boolean.valueOf(true));
                    Event event = new Event("sp/action/applySettings", null, settings, progressListener);
                    this.context.sendEvent(event);
                    event.waitForCompletion();
                }
            }
        }
        // Only a cancel event reaches this loop. A missing id cancels every running task.
        if (!CANCEL_EVENT.equals(e.getTopic())) {
            return;
        }
        Object requestId = e.getProperty("id");
        synchronized (this.tasks) {
            // Scans under the list's lock; cancel only sets a flag, so no element is removed
            // during the scan.
            for (int i = this.tasks.size() - 1; i >= 0; i--) {
                AmTask amTask = this.tasks.elementAt(i);
                // Ids are compared with ==, so a cancel must carry the very object the request
                // used, not merely an equal one.
                if (requestId == null || requestId == amTask.getRequestId()) {
                    amTask.cancel();
                }
            }
        }
    }

    /**
     * Returns the preferences from the most recent start or handleEvent call.
     */
    protected final Preferences getPreferences() {
        return this.preferences;
    }
}
