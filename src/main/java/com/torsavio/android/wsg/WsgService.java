package com.torsavio.android.wsg;

import com.torsavio.android.AccountsSession;
import com.torsavio.android.Session;
import com.torsavio.android.dsp.log.Log;
import com.torsavio.android.dsp.log.LogImpl;
import com.torsavio.android.sync.rpc.ErrorCodes;
import com.torsavio.android.wsgTasks.WsgGetAlertsTask;
import com.torsavio.android.wsgTasks.WsgServerAbstractTask;
import com.torsavio.android.wsgTasks.WsgServerAccountSummaryTask;
import com.torsavio.android.wsgTasks.WsgServerAddAccountTask;
import com.torsavio.android.wsgTasks.WsgServerAddEndPointsTask;
import com.torsavio.android.wsgTasks.WsgServerDeleteEndPointTask;
import com.torsavio.android.wsgTasks.WsgServerEchoAccessCodeTask;
import com.torsavio.android.wsgTasks.WsgServerGetAccessCodeTask;
import com.torsavio.android.wsgTasks.WsgServerGetAccountMDNTask;
import com.torsavio.android.wsgTasks.WsgServerGetEndPointsTask;
import com.torsavio.android.wsgTasks.WsgServerGetTokensTask;
import com.torsavio.android.wsgTasks.WsgServerModifyAccountTask;
import com.torsavio.android.wsgTasks.WsgServerModifyEndPointsTask;
import com.torsavio.android.wsgTasks.wsgBuddyProfileTask.WsgServerGetBuddiesTask;
import com.torsavio.android.wsgTasks.wsgBuddyProfileTask.WsgServerGetBuddyPreferenceTask;
import com.torsavio.android.wsgTasks.wsgBuddyProfileTask.WsgServerGetProfileTask;
import com.torsavio.android.wsgTasks.wsgBuddyProfileTask.WsgServerGetProfileViewTask;
import com.torsavio.android.wsgTasks.wsgBuddyProfileTask.WsgServerModifyBuddiesTask;
import com.torsavio.android.wsgTasks.wsgBuddyProfileTask.WsgServerModifyBuddyPreferenceTask;
import com.torsavio.android.wsgTasks.wsgBuddyProfileTask.WsgServerModifyProfileTask;
import com.torsavio.android.wsgTasks.wsgBuddyProfileTask.WsgServerModifyProfileViewTask;
import com.torsavio.android.wsgTasks.wsgBuddyProfileTask.WsgServerProfileMDNVerificationTask;
import com.torsavio.android.wsgTasks.wsgContactTasks.WsgServerGetAddressBookTask;
import com.torsavio.android.wsgTasks.wsgContactTasks.WsgServerGetSharedDataTask;
import com.torsavio.android.wsgTasks.wsgGroupFavoriteTask.WsgServerGetGroupsTask;
import com.torsavio.android.wsgTasks.wsgGroupFavoriteTask.WsgServerGroupsAddTask;
import com.torsavio.android.wsgTasks.wsgGroupFavoriteTask.WsgServerGroupsOperationTask;
import com.torsavio.android.wsgTasks.wsgGroupFavoriteTask.WsgServerModifyContactTask;
import com.torsavio.dsp.framework.BundleActivator;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;
import com.torsavio.dsp.service.event.EventHandler;
import com.torsavio.dsp.service.prefs.Preferences;
import com.torsavio.syncml.sdk.core.ProgressListener;
import com.torsavio.syncml.sdk.transport.Transport;
import com.torsavio.syncml.sdk.transport.WsgConnectionInfo;

import java.util.Hashtable;

/**
 * Runs the WSG operations: a request event carries the operation number as its action and the
 * parameters as its properties; the matching task is sent to the server at the session's
 * wsg_connection_url, and its result event becomes the request's response.
 */
public class WsgService implements Params, BundleActivator, EventHandler {

    public static final String WSG_EVENT_REQUEST = WsgService.class.getName() + "/req";
    public static final String WSG_EVENT_CANCEL = WsgService.class.getName() + "/cancel";
    public static final String REQUEST_EVENT = WSG_EVENT_REQUEST;
    public static final String CANCEL_EVENT = WSG_EVENT_CANCEL;
    public static final String EVENT_TOPIC = WsgService.class.getName() + "/resp";

    private static final String LOG_TAG = WsgService.class.getSimpleName();

    private BundleContext fBundleContext;
    private Preferences fSessionPrefs;
    protected Log log;
    private final Object transportInUse = new Object();

    @Override
    public void start(BundleContext bundleContext) {
        fBundleContext = bundleContext;
        fSessionPrefs = ((Session) bundleContext.getService(Session.class.getName())).getPreferences();
        log = LogImpl.getInstance();
    }

    @Override
    public void stop(BundleContext bundleContext) {
    }

    @Override
    public void handleEvent(Event event, ServiceReference serviceReference) {
        if (!WSG_EVENT_REQUEST.equals(event.getTopic())) {
            return;
        }
        Transport transport = (Transport) fBundleContext.getService(Transport.class.getName());
        int operation = ((Integer) event.getData()).intValue();
        if (transport == null) {
            Hashtable<String, Object> data = new Hashtable<String, Object>();
            data.put("resultCode", ErrorCodes.REQUIRED_SERVICE_MISSING);
            event.respond(new Event(EVENT_TOPIC, null, data, 3, event.getListener()));
            return;
        }
        WsgConnectionInfo connectionInfo = new WsgConnectionInfo();
        connectionInfo.setUrl(fSessionPrefs.getString("wsg_connection_url", null));
        WsgServerManager manager = new WsgServerManager(transport, connectionInfo,
                (XMLHandler) fBundleContext.getService(XMLHandler.class.getName()));
        manager.setConnectionProperties(fSessionPrefs.getInt("network_retries_count_int", 3),
                fSessionPrefs.getInt("network_retry_delay_int", 5), fSessionPrefs.getInt("network_timeout_int", 110));
        log.logDebug(LOG_TAG, "WSG operation %d", operation);
        WsgServerAbstractTask task = makeTask(operation, manager, event.getProperties());
        if (task == null) {
            Hashtable<String, Object> data = new Hashtable<String, Object>();
            data.put("resultCode", ErrorCodes.INVALID_PARAMETERS_ERROR);
            event.respond(new Event(EVENT_TOPIC, null, data, 3, event.getListener()));
            return;
        }
        // The framework's one transport holds one connection: a request from another thread (the
        // groups fetched beside the contacts) waits its turn instead of closing this one's.
        synchronized (transportInUse) {
            event.respond(task.execute((ProgressListener) event.getListener(), operation));
        }
    }

    private WsgServerAbstractTask makeTask(int operation, WsgServerManager manager, Hashtable<String, Object> params) {
        switch (operation) {
        case 1:
            return new WsgServerGetTokensTask(this, manager, params);
        case 2:
            return new WsgServerAccountSummaryTask(this, manager, params);
        case 3:
            return new WsgServerAddAccountTask(this, manager, params);
        case 4:
            return new WsgServerModifyAccountTask(this, manager, params);
        case 5:
        case 11:
        case 12:
        case 32:
            return new WsgServerGetEndPointsTask(this, manager, params);
        case 6:
            return new WsgServerAddEndPointsTask(this, manager, params);
        case 7:
            return new WsgServerModifyEndPointsTask(this, manager, params);
        case 8:
            return new WsgServerGetAccessCodeTask(this, manager, params);
        case 10:
            return new WsgServerEchoAccessCodeTask(this, manager, params);
        case 13:
            return new WsgServerDeleteEndPointTask(this, manager, params);
        case 14:
            return new WsgServerGetAddressBookTask(this, manager, params);
        case 15:
            return new WsgServerGetBuddyPreferenceTask(this, manager, params);
        case 16:
            return new WsgServerGetProfileTask(this, manager, params);
        case 17:
            return new WsgServerGetBuddiesTask(this, manager, params);
        case 18:
            return new WsgServerModifyBuddyPreferenceTask(this, manager, params);
        case 19:
            return new WsgServerModifyProfileTask(this, manager, params);
        case 20:
            return new WsgServerModifyBuddiesTask(this, manager, params);
        case 21:
            return new WsgGetAlertsTask(this, manager, params);
        case 22:
            return new WsgServerGroupsAddTask(this, manager, params);
        case 23:
            return new WsgServerModifyContactTask(this, manager, params);
        case 24:
            return new WsgServerGetGroupsTask(this, manager, params);
        case 25:
            return new WsgServerGroupsOperationTask(this, manager, params);
        case 27:
            return new WsgServerGetSharedDataTask(this, manager, params);
        case 29:
            return new WsgServerModifyProfileViewTask(this, manager, params);
        case 30:
            return new WsgServerGetProfileViewTask(this, manager, params);
        case 31:
            return new WsgServerProfileMDNVerificationTask(this, manager, params);
        case 33:
            return new WsgServerGetAccountMDNTask(this, manager, params);
        default:
            return null;
        }
    }

    public Preferences getPreferences() {
        return fSessionPrefs;
    }

    /**
     * The preferences of the given account, or of the phone's own number when none is given.
     */
    public Preferences getAccountPreferences(String account) {
        if (account == null) {
            account = fBundleContext.getProperty("phoneNumber");
        }
        return ((AccountsSession) fBundleContext.getService(AccountsSession.class.getName()))
                .getAccountPreferences(fBundleContext, account);
    }

    public BundleContext getBundleContext() {
        return fBundleContext;
    }
}
