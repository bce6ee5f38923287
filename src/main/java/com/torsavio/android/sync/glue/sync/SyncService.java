package com.torsavio.android.sync.glue.sync;

import com.torsavio.android.AccountsSession;
import com.torsavio.android.Session;
import com.torsavio.android.dsp.log.Log;
import com.torsavio.android.dsp.log.LogImpl;
import com.torsavio.android.sync.rpc.ErrorCodes;
import com.torsavio.android.syncTasks.SyncServerAbstractTask;
import com.torsavio.android.wsg.Params;
import com.torsavio.dsp.framework.BundleActivator;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;
import com.torsavio.dsp.service.event.EventHandler;
import com.torsavio.dsp.service.prefs.Preferences;
import com.torsavio.syncml.sdk.core.ProgressListener;
import com.torsavio.syncml.sdk.transport.SyncConnectionInfo;
import com.torsavio.syncml.sdk.transport.Transport;

import java.util.Hashtable;

/**
 *This class is used for transporting the values to the server
 */
public class SyncService implements SyncConstants, Params, BundleActivator,
	EventHandler {

    protected Log log;

    private static final String LOG_TAG = SyncService.class.getSimpleName();

    public static final String SYNC_PREF_INCORRECT_TRANSACTION_INDEX = "incorrectOperationIndex";

    /**
     * Request event type for Sync transactions
     */
    public static final String SYNC_EVENT_TRANSACTIONS_REQUEST = SyncService.class
	    .getName() + "/req";

    /**
     * Cancel event type for Sync transactions
     */
    public static final String SYNC_EVENT_TRANSACTIONS_CANCEL = SyncService.class
	    .getName() + "/cancel";

    /**
     * Response event type for Sync transactions
     */
    public static final String SYNC_EVENT_TRANSACTIONS_RESPONSE = SyncService.class
	    .getName() + "/resp";

    /**
     * Session preferences
     */
    private Preferences fSessionPrefs;

    /**
     * Bundle context
     */
    private BundleContext fBundleContext;

    /**
     * Called when bundle is started
     * 
     * @param bundleContext
     *            Bundle context
     */
    public void start(BundleContext bundleContext) {
	fBundleContext = bundleContext;

	// Requires the Session service to be registered before this bundle starts. All connection
	// settings are read from its preferences.
	fSessionPrefs = ((Session) (fBundleContext
		.getService(Session.class.getName())))
		.getPreferences();
	log = LogImpl.getInstance();
    }

    /**
     * Called when bundle is stopped
     * 
     * @param bundleContext
     *            Bundle context
     */
    public void stop(BundleContext bundleContext) {
    }

    /**
     * This has Event handler method
     * 
     * @param event
     *            The event to handle
     * @param serviceReference
     *            Service reference
     */
    public void handleEvent(Event event, ServiceReference serviceReference) {
	// Only request events are handled here. Any other topic, including cancel, is ignored.
	if (SYNC_EVENT_TRANSACTIONS_REQUEST.equals(event.getTopic())) {
	    log.logDebug(LOG_TAG, "SYNCService: SYNC transaction start");

	    Transport transport = (Transport) (fBundleContext
		    .getService(Transport.class.getName()));

	    // With no Transport registered, an error result is sent back at once and no task is
	    // created.
	    if (transport == null) {
		// Respond with an error result code
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("resultCode", ErrorCodes.REQUIRED_SERVICE_MISSING);
		Event response = new Event(SYNC_EVENT_TRANSACTIONS_RESPONSE,
			null, data, 3, event.getListener());
		event.respond(response);
	    } else {
		SyncConnectionInfo connectionInfo = new SyncConnectionInfo();

		// The URL may be null when the setting is absent. The redirect handling and the persist
		// check below both depend on this value.
		connectionInfo
			.setUrl(fSessionPrefs.getString("sm_connection_url", null));

		log.logDebug(LOG_TAG, "SYNC-Service: connection url "
			+ connectionInfo.getUrl());

		SyncXMLHandler syncXmlHandler = (SyncXMLHandler) fBundleContext
			.getService(SyncXMLHandler.class.getName());

		SyncServerManager syncServerManager = new SyncServerManager(
			transport, connectionInfo, syncXmlHandler);

		// set retry count, delay interval & timeout for all network
		// transaction
		syncServerManager
			.setConnectionProperties(
				fSessionPrefs
					.getInt("network_retries_count_int",
						3),
				fSessionPrefs
					.getInt("network_retry_delay_int",
						5),
				fSessionPrefs
					.getInt("network_timeout_int",
						110));

		// Performing the function according to the associated params.
		SyncServerAbstractTask syncServerTask = ((SyncActions) event
			.getAction())
			.makeServiceCall(this, syncServerManager,
				event.getProperties());
		// The response is sent before the URL is persisted, so the requester does not wait on
		// settings updates.
		event.respond(syncServerTask.executeActions(
			(ProgressListener) event.getListener(),
			(SyncActions) event.getAction()));

		// if new URL has 301 response & isPersist is true upon request then
		// update URL settings
		if ((fSessionPrefs != null) && (connectionInfo.getUrl() != null)
			&& connectionInfo.isPersist()) {
		    updateSyncUrlSettings(connectionInfo.getUrl(),
			    (ProgressListener) event.getListener());
		}
	    }
	}
    }

    /**
     * Add the settings to the database
     * 
     * @param connectionUrl
     *            value to be added
     * @param listener
     *            instance
     */
    private void updateSyncUrlSettings(String connectionUrl,
	    ProgressListener listener) {

	Hashtable<String, Object> h = new Hashtable<String, Object>();
	// This is the same key read at the start of each request, so later requests use the redirected
	// URL.
	h.put("sm_connection_url", connectionUrl);
	h.put("updateURL", Boolean.TRUE);
	Event event = new Event("sp/action/applySettings", null,
		h, listener);
	fBundleContext.postEvent(event);
	// Blocks until the applySettings event has been processed.
	event.waitForCompletion();
    }

    /**
     * Get session preferences <code>Preferences</code>
     * 
     * @return Session preferences
     */
    public Preferences getSessionPreferences() {
	return fSessionPrefs;
    }

    /**
     * Get account preferences
     * 
     * @param accountImsi
     *            - The account key. If null, the "phoneNumber" property of the
     *            bundle context is used.
     * @return Account preferences
     * 
     */
    public Preferences getAccountPreferences(String accountImsi) {

	Preferences preferences = null;

	if (accountImsi != null) {
	    preferences = ((AccountsSession) fBundleContext
		    .getService(AccountsSession.class.getName()))
		    .getAccountPreferences(fBundleContext, accountImsi);
	} else {
	    // A null account key falls back to the "phoneNumber" bundle property.
	    accountImsi = fBundleContext.getProperty("phoneNumber");

	    preferences = ((AccountsSession) fBundleContext
		    .getService(AccountsSession.class.getName()))
		    .getAccountPreferences(fBundleContext, accountImsi);

	}
	return preferences;

    }

}
