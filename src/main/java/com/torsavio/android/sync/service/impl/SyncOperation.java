/*
 * Runs one event dispatch as a remotely controllable operation with a small state machine: 0
 * created, 1 waiting, 2 running, 3 canceled, 4 completed. The constructor copies the properties,
 * works out the account from session preferences or the device number, picks an executor queue and
 * holds a partial wake lock. start() marks the operation waiting and hands it to the executor,
 * which uses the same object as both task and listener. run() sends the event and turns the
 * response into an OperationResult. The taskStarted, taskExecuted and taskFailed callbacks move
 * the state on, notify registered observers and wake threads blocked in join().
 */
package com.torsavio.android.sync.service.impl;

import android.content.Context;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.torsavio.android.AccountsSession;
import com.torsavio.android.Session;
import com.torsavio.android.dsp.log.Log;
import com.torsavio.android.dsp.log.LogImpl;
import com.torsavio.android.sync.rpc.IOperation;
import com.torsavio.android.sync.rpc.IOperation$Stub;
import com.torsavio.android.sync.rpc.IOperationObserver;
import com.torsavio.android.sync.rpc.OperationResult;
import com.torsavio.android.sync.utils.ContentProviderUtils;
import com.torsavio.android.wsg.Params;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;
import com.torsavio.dsp.service.executor.ExecutorListener;
import com.torsavio.dsp.service.executor.ExecutorService;
import com.torsavio.dsp.service.prefs.Preferences;
import com.torsavio.syncml.sdk.configurator.DeviceInformation;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Because execute(this, this, queue) passes this object twice, the executor calls back into its
 * own ExecutorListener methods for the task it runs.
 */
public class SyncOperation extends IOperation$Stub implements Params, ExecutorListener, Runnable {

    private static final String ACCOUNT_NAME = "accountName";
    private static final String LOG_TAG = SyncOperation.class.getSimpleName();
    /**
     * Response property keys with this prefix are copied into the result extras.
     */
    public static final String EXTRAS_PREFIX = "failure.";
    private static final String KEY_RESULT_0 = "results_0";
    /**
     * Queue used on tablet devices in place of the queue passed to the constructor.
     */
    public static final String QUEUE_NAME = "rpcOperation";
    private String accountName;
    protected Log log;
    private String fEventTopic;
    private Hashtable<String, Object> fProps;
    private RemoteCallbackList<IOperationObserver> fCallbacks;
    /**
     * Values 0 to 4 as in the comments in join(), cancel() and start(); writes happen under the
     * object lock except in taskStarted.
     */
    private int fOperationState;
    private BundleContext fContext;
    /**
     * Holds code 1 from construction until run() or taskFailed replaces it with a fresh instance.
     */
    private OperationResult fResult;
    private String fAccountQueue;
    private PowerManager.WakeLock fWakeLock;
    private RetryListener retryListener;

    /**
     * Passed with each sent event so the event handler can report retry attempts, which are
     * forwarded to every registered observer.
     */
    private class RetryListener extends IEventCompletedCallBack.Stub {

        public void retryCommunicating(int numberOfTries) {
            fireRetryCommunicating(numberOfTries);
        }
    }

    /**
     * The wake lock is taken first and is released only in taskExecuted, in taskFailed, or in
     * cancel outside the waiting and running states. Exceptions inside the try block are logged
     * and swallowed, so accountName, fAccountQueue or retryListener may stay null.
     */
    public SyncOperation(BundleContext context, String eventTopic,  Map<String,Object> props,
            String queue) {
        fContext = context;
        log =LogImpl.getInstance();
        acquireLock();
        // Copying keeps later puts of the account name out of the caller's map; a null map gives
        // an empty table.
        fProps = (props != null) ? new Hashtable<String, Object>(props) : new Hashtable<String, Object>();
        fEventTopic = eventTopic;
        // operation created
        fOperationState = 0;
        fResult = new OperationResult();
        fResult.setCode(1);
        logSyncOperationProperties(fProps);
        try {
        	 Preferences prefs = getSessionPreferences();
             String phone_no = prefs.getString("phoneNumber", (String)null);
             boolean isPrefUpdate = false;
             
             if (null == phone_no || phone_no.equals("")) {
                 // With no stored number, one specific customer preference value maps to a fixed
                 // number; any other value gives an empty string, which marks the phone as
                 // missing.
                 phone_no = "reliance".equals(prefs.getString("customer", "")) ? "9999999999" : "";
             }
             boolean phoneMissing = phone_no.equals("");
             if (phoneMissing) {
                 // The device number property is consulted only when no number is known yet. It is
                 // written back to preferences so later operations find it stored.
                 String mdn = readMdn();
                 if (mdn != null && !mdn.equals("")) {
                     phone_no = mdn;
                     prefs.putString("phoneNumber", phone_no);
                     isPrefUpdate = true;
                     phoneMissing = false;
                 }
             }
             try{
            	// Saves only when the device number was just written; a save failure is logged and
            	// construction continues.
            	if(isPrefUpdate )prefs.save();
             }
             catch(Exception e){
            	 log.logError(LOG_TAG, "Exception while storing the Session Preferences  "+e.getMessage());
                
             }
             // If no account was specified, use the account of the phone number
             if (!fProps.containsKey(ACCOUNT_NAME) && !phoneMissing) {
                 fProps.put(ACCOUNT_NAME, phone_no);
             }
             
            // accountName stays null when neither the properties nor a phone number supplied one.
            // run() then rejects every topic except checkForUpdate.
            if (fProps.containsKey(ACCOUNT_NAME)) {
                accountName = (String) fProps.get(ACCOUNT_NAME);
            }
            final boolean isTablet = prefs.getBoolean("device_tablet_type", false);

            // Every operation on a tablet uses the same queue name, whatever queue argument was
            // given.
            if (isTablet) {
                fAccountQueue = QUEUE_NAME;
            } else {
                fAccountQueue = queue;
            }
            retryListener = new RetryListener();

        } catch (Exception e) {
        	log.logException(LOG_TAG, "Exception while Constructing SyncOperation ", e);
        }
    }

    private Preferences getSessionPreferences() {
        Session persistentSession = (Session) fContext.getService(Session.class.getName());
        return persistentSession.getPreferences();
    }

    /**
     * Logs the keys of the given properties when logging is enabled.
     */
    private void logSyncOperationProperties(Hashtable<String, Object> properties) {
        // Only keys are logged, never values, and any error while iterating is printed and
        // ignored.
        if(log.isEnabled() && null != properties) {
            try {
                Iterator itr = properties.entrySet().iterator();
                while(itr.hasNext()) {
                    HashMap.Entry<String, Object> pair = (HashMap.Entry<String, Object>) itr.next();

                    if (null != pair)
                        log.logInfo(LOG_TAG, "SyncOperation Proprties are: " + pair.getKey());
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    @Override
    public OperationResult getResult() {
        return fResult;
    }

    @Override
    public int getState() {
        return fOperationState;
    }

    @Override
    public synchronized OperationResult join() {
        // wait unless completed (4) or only created (0)
        if (fOperationState != 4 && fOperationState != 0) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
        }

        return getResult();
    }

    @Override
    public synchronized void cancel() {

        // Progress flags for the sync topic are reset before the state check, so they are cleared
        // even when the cancel itself is ignored.
        if ("sp/action/sync".equals(fEventTopic)) {
            Preferences prefs = getAccountSessionPreferences();
            prefs.putInt("smsEventInProgress",-1);
            prefs.putInt("syncTypeInProgress",-1);
        }
        // 1: waiting, 2: running, 3: canceled
        if (fOperationState == 1) {
            log.logInfo(LOG_TAG, "Cancelling operation in waiting state: Event Topic is %s", fEventTopic);
            // Waiting to canceled: when run() later sees state 3 it reports code 2 without sending
            // the event.
            fOperationState = 3;
        } else if (fOperationState == 2) {
            log.logInfo(LOG_TAG, "Cancelling operation: Event Topic is %s", fEventTopic);
            fOperationState = 3;
            // While running, a cancel event is sent. The final code still comes from the running
            // event's response status, or from taskFailed.
            fContext.sendEvent(new Event("sp/action/cancel", null, null, retryListener));
        } else {
            log.logInfo(LOG_TAG, "Cancel operation ignored. Operation is not in runnable state: Event Topic is %s",fEventTopic);
                // States 0, 3 and 4 land here; releaseLock is a no-op if completion already
                // released the lock.
                releaseLock();
        }
    }

    private Preferences getAccountSessionPreferences()
    {
        AccountsSession session = (AccountsSession)fContext.getService(AccountsSession.class.getName());
        return session.getPreferences(fContext, accountName);
    }

    @Override
    public synchronized void start() {
        // The two provisioning topics set app.state to 2 here; taskExecuted and taskFailed set it
        // to 3 on failure.
        if("sp/action/wsg/updateEndpoints".equals(fEventTopic) || "sp/action/wsgProvision".equals(fEventTopic)) {
            Context ctx = (Context) fContext.getService(Context.class.getName());
            ContentProviderUtils.createOrUpdateSetting(ctx.getContentResolver(), "app.state", 2);
        }

        // waiting
        fOperationState = 1;
        ((ExecutorService) fContext.getService(ExecutorService.class.getName())).execute(this, this, fAccountQueue);
    }

    @Override
    public void run() {
        // The device information service is optional and only used to log its software version.
        final ServiceReference reference = fContext.getServiceReference(DeviceInformation.class.getName());
        if(reference != null ) {
            final DeviceInformation deviceInformation= (DeviceInformation)reference.getService();
            final String swVersion= deviceInformation.getSoftwareVersion();
            log.logInfo(LOG_TAG, "SyncOperation sdkVersion: sdk version is %s", swVersion);
        }
        fResult = new OperationResult();
        // Check for ACCOUNT_NAME if the event is not of type checkForUpdate
        if ((accountName == null) && (!"sp/action/checkForUpdate".equals(fEventTopic))) {
            fResult.setCode(3);
            fResult.setData(33);
            return;
        }
        if (fOperationState == 3) {
            log.logInfo(LOG_TAG, "Operation canceled without start: EventTopic is %s", fEventTopic);
            fResult.setCode(2);
        } else {
            log.logInfo(LOG_TAG, "Starting operation: EventTopic is %s", fEventTopic);
            Event event = new Event(fEventTopic, null, fProps,
                    retryListener);
            fContext.sendEvent(event);
            // The status maps as follows: 0 gives code 0, 3 gives code 3 with the "exception"
            // property logged, and any other value gives code 2.
            Event result = event.getResponse();
            
            if (result.getStatus() == 0) {
                fResult.setCode(0);
            } else
            // the reason for abort was an exception, rather than deliberate user cancellation
            if (3 == result.getStatus()) {
                fResult.setCode(3);
                Exception exception = (Exception) result.getProperty("exception");
                log.logException(LOG_TAG, "Exception during SyncOperation: " + fEventTopic, exception);
            } else {
                log.logInfo(LOG_TAG, "Operation canceled: " + fEventTopic);
                fResult.setCode(2);
            }
            Object resultObj = result.getResult();
            // Data is the response result, or the "resultCode" property when the result is null.
            fResult.setData(resultObj == null ? result.getProperty("resultCode") : resultObj);
           
            Hashtable<String, Object> props = result.getProperties();
            if (props != null) {
                Map<String, Object> vals = new HashMap<String, Object>();
                // Every branch, the final else included, copies the entry under its own key, so
                // the extras hold all response properties.
                for (Object key : props.entrySet()) {

                    @SuppressWarnings("unchecked")
                    Map.Entry<String, Object> ent = (Map.Entry<String, Object>) key;
                    if (ent.getKey().equals(KEY_RESULT_0)) {
                        vals.put(KEY_RESULT_0, ent.getValue());
                    }
                    else
                    if (ent.getKey().equals("RETRY_AFTER_TIME")) {
                        vals.put("RETRY_AFTER_TIME", ent.getValue());
                    }
                    else if (ent.getKey().toString().startsWith(EXTRAS_PREFIX))
                    {
                        vals.put(ent.getKey().toString(), ent.getValue());
                    }
                    else if(ent.getKey().toString().equals(ACCOUNT_NAME))
                    {
                    	vals.put(ACCOUNT_NAME, ent.getValue());
                    }
                    else if(ent.getKey().toString().equals("MOBILE_DEVICE_NUMBER"))
                    {
                    	vals.put("MOBILE_DEVICE_NUMBER", ent.getValue());
                    }
                    else if(ent.getKey().toString().equals("NEW_PIN")){
                        vals.put("NEW_PIN", ent.getValue());
                    }
                    else if (ent.getKey().toString().equals("dedupeResponse")) {
                    	vals.put("dedupeResponse", ent.getValue());
                    }
                    else if (ent.getKey().toString().equals("prepareRollbackResponse")) {
                    	vals.put("prepareRollbackResponse", ent.getValue());
                    }
                    else if (ent.getKey().toString().equals("applyRollbackResponse")) {
                    	vals.put("applyRollbackResponse", ent.getValue());
                    }
                    else if (ent.getKey().toString().equals("needProvision")) {
                    	vals.put("needProvision", ent.getValue());
                    }
                    else {
                        vals.put(ent.getKey().toString(), ent.getValue());
                    }
                }
                fResult.setExtras(vals);
            }
        }
    }

    @Override
    public synchronized void taskExecuted() {
        // fResult here is the one run() produced, so a code 3 from either provisioning topic sets
        // app.state to 3.
        if(("sp/action/wsg/updateEndpoints".equals(fEventTopic) || "sp/action/wsgProvision".equals(fEventTopic))
                && fResult.getCode() == 3) {
            final Context ctx = (Context) fContext.getService(Context.class.getName());
            ContentProviderUtils.createOrUpdateSetting(ctx.getContentResolver(), "app.state", 3);
        }

        // completed
        fOperationState = 4;

        fireCompleted();
        notifyAll();
        releaseLock();
    }

    @Override
    public synchronized void taskFailed(Exception exception) {
        if("sp/action/wsg/updateEndpoints".equals(fEventTopic) || "sp/action/wsgProvision".equals(fEventTopic)) {
            Context ctx = (Context) fContext.getService(Context.class.getName());
            ContentProviderUtils.createOrUpdateSetting(ctx.getContentResolver(), "app.state", 3);

        }

        fOperationState = 4;
        // Any result run() produced is discarded and replaced with code 3 and data 11.
        fResult = new OperationResult();
        fResult.setCode(3);
        fResult.setData(11);
        log.logException(LOG_TAG, "taskFailed: " + fEventTopic, exception);

        fireCompleted();
        notifyAll();
        releaseLock();
    }

    @Override
    public void taskStarted() {
        
        fireCommunicating();
        // waiting -> running
        if(fOperationState == 1) {
            fOperationState = 2;
        }
    }

    @Override
    public void setObserver(IOperationObserver observer) {
        // Null observers are ignored, and the callback list is created on the first registration.
        if (observer != null) {
            if (fCallbacks == null) {
                fCallbacks = new RemoteCallbackList<IOperationObserver>();
            }
            fCallbacks.register(observer);
        }
    }

    private void fireCommunicating() {
        log.logInfo(LOG_TAG, "firing COMMUNICATING event " + fEventTopic);
        // For the sync topic, syncTypeInProgress is set to 1 while communicating; fireCompleted
        // and cancel reset it to -1.
        if(fEventTopic != null && "sp/action/sync".equals(fEventTopic)){
            Preferences prefs = getAccountSessionPreferences();
            prefs.putInt("syncTypeInProgress",1);
        }

        if (fCallbacks != null) {
            // Broadcast to all clients the new value.
            int N = fCallbacks.beginBroadcast();
            // A RemoteException from one observer is printed and the loop goes on to the rest.
            // finishBroadcast is in finally so every beginBroadcast is paired with it.
            try {
                for (int i = 0; i < N; i++) {
                    try {
                        fCallbacks.getBroadcastItem(i).communicating(this);
                    } catch (RemoteException ex) {
                        ex.printStackTrace();
                    }
                }
            } finally {
                fCallbacks.finishBroadcast();
            }
        }
    }

    /**
     * Forwards xOf3 unchanged to each observer; nothing is broadcast when no observer was ever
     * registered.
     */
    final void fireRetryCommunicating(final int xOf3) {

        if (fCallbacks != null) {
            log.logInfo(LOG_TAG, "firing RETRY COMMUNICATING event " + fEventTopic);
            int N = fCallbacks.beginBroadcast();
            try {
                for (int i = 0; i < N; i++) {
                    try {
                        fCallbacks.getBroadcastItem(i).retryCommunicating(this, xOf3);
                    } catch (RemoteException ex) {
                        ex.printStackTrace();
                    }
                }
            } finally {
                fCallbacks.finishBroadcast();
            }
        }
    }

    public void fireCompleted() {
        log.logInfo(LOG_TAG, "firing COMPLETED event fEventTopic %s ",fEventTopic);

        // Clears both sync progress flags to -1, the same values cancel writes.
        if(fEventTopic != null && "sp/action/sync".equals(fEventTopic)){
            Preferences prefs = getAccountSessionPreferences();
            prefs.putInt("smsEventInProgress",-1);
            prefs.putInt("syncTypeInProgress",-1);
        }
        if (fCallbacks != null) {
            // Broadcast to all clients the new value.
            int N = fCallbacks.beginBroadcast();
            try {
                for (int i = 0; i < N; i++) {
                    try {
                        fCallbacks.getBroadcastItem(i).completed(this);
                    } catch (RemoteException ex) {
                        ex.printStackTrace();
                    }
                }
            } finally {
                fCallbacks.finishBroadcast();
            }
        }
    }
    
    private void acquireLock(){
        // A partial wake lock keeps the CPU running while the operation is pending; the Context
        // comes from the framework's service registry.
        PowerManager pm =(PowerManager) ((Context) fContext.getService(Context.class.getName())).getSystemService(Context.POWER_SERVICE);
        fWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "syncOperationLock");
        fWakeLock.acquire();
    }
    private String readMdn(){
        // May return null or empty; the constructor checks both before using the value.
        String number = fContext.getProperty("device_mdn"); 
        if (number == null || number.equals("")){
            log.logInfo(LOG_TAG, "Cloud MDN is null");
        }
       
        return number;
    }

    private void releaseLock(){       
        if(fWakeLock!=null){
            fWakeLock.release();
            // Clearing the field turns repeated calls, for example cancel followed by completion,
            // into no-ops.
            fWakeLock = null;
        }
    }
}
