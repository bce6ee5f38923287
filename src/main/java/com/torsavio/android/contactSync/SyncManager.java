/*
 * Handles sync request and cancel events. On a request it may first refresh a contact-picture flag
 * through an endpoints event, at most once per 24 hours after the account's last sync. It then
 * builds SyncML settings from event parameters and preferences, runs the client core, and runs a
 * second attempt with refreshed endpoints when the first returns code 11. The final result code is
 * turned into a response event set on the incoming event. Fields carry state between these steps:
 * the request id, the current progress wrapper that a cancel event interrupts, sync settings
 * reported back, and a retry time that buildResultParams reports once.
 */
package com.torsavio.android.contactSync;

import com.torsavio.android.alarm.AlarmEvent;
import com.torsavio.android.alarm.AlarmManager;
import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.handler.AbstractHandler;
import com.torsavio.android.sync.glue.dao2x.MappingProcessor2;
import com.torsavio.android.sync.rpc.ErrorCodes;
import com.torsavio.android.wsg.Params;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;
import com.torsavio.syncml.sdk.F1Exception;
import com.torsavio.syncml.sdk.configurator.Configuration;
import com.torsavio.syncml.sdk.core.ClientCore;
import com.torsavio.syncml.sdk.core.ClientCoreImpl;
import com.torsavio.syncml.sdk.core.ProgressListener;
import com.torsavio.syncml.sdk.core.SyncResult;
import com.torsavio.syncml.sdk.core.SyncSettings;
import com.torsavio.syncml.sdk.core.SyncSettings$InfoERP;
import com.torsavio.syncml.sdk.core.SyncSettings$InfoSIRP;
import com.torsavio.syncml.sdk.core.SyncSettings$SyncDataclass;
import com.torsavio.syncml.sdk.http.HttpException;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

/**
 * Reacts to REQUEST_ACTION and CANCEL_ACTION events; any other action is ignored apart from the
 * request id being updated.
 */
public class SyncManager extends AbstractHandler implements Params {
    private static final String TAG = SyncManager.class.getSimpleName();

    /**
     * Action strings are the fully qualified class name plus a suffix, and handleEventInternal
     * matches incoming actions against them with equals.
     */
    public static final String REQUEST_ACTION = SyncManager.class.getName() + "/req";
    public static final String CANCEL_ACTION = SyncManager.class.getName() + "/cancel";

    public static final String RESPONSE_ACTION = SyncManager.class.getName() + "/resp";

    /**
     * Taken from the event's "id" parameter, or a new Object when absent, and echoed as "id" in
     * every result map; each event, including a cancel, overwrites it.
     */
    private Object requestId;

    private int syncInitiatorId;
    private int conflictResolution;
    /**
     * Loaded from preferences before each attempt and replaced by the client's result code after
     * the attempts, which is the value buildSyncState reports.
     */
    private int lastSyncError;
    private int dataClasses;
    private int syncMode;
    private String syncBoxUrl;
    private boolean filteringOn;
    /**
     * Counts client.sync calls in the current run; the loop condition allows at most two.
     */
    private int attemptCount;
    /**
     * Set from a Retry-After header in the code 19 branch and cleared by buildResultParams once it
     * has been put into a result.
     */
    private int retryAfterMinutes;

    /**
     * Wraps the caller's progress listener; replaced on each attempt so a cancel event reaches the
     * sync currently running.
     */
    private SyncManager$ProgressListnerInterrupter progressInterrupter;


    public SyncManager() {
        super(RESPONSE_ACTION);
    }

    /**
     * Runs the sync on the calling thread and always ends by setting a result on the event, either
     * from the client's result code or, when sync is disabled in preferences, a
     * temporarily-disabled failure.
     */
    private void runSync(Event e) {
        String accountName = (String) e.getParams().get("accountName");
        String googleAccount = (String) e.getParams().get("googleAccountName");
        String syncNABAccount;
        // The Google account name, when present, is the account the client syncs and the one
        // alarms and error results name.
        if (googleAccount == null) { // No Google Account
            syncNABAccount = accountName;
        } else {// Google Account
            syncNABAccount = googleAccount;
        }

        // A missing preference counts as enabled.
        boolean isSyncEnabled = this.fPreferences.getBoolean("isSyncEnabled", true);

        if (isSyncEnabled) {
            // Reset per run so the retry-once limit applies to each request separately.
            attemptCount = 0;
            SyncResult r;
            do {
                // Only before the second attempt: an updateEndpoints event with the same
                // parameters is sent synchronously before settings are rebuilt.
                if (attemptCount != 0) {
                    Hashtable<String, Object> params = e.getParams();
                    Event event = new Event("sp/action/wsg/updateEndpoints", null, params, null);
                    fContext.sendEvent(event);
                }

                Configuration configuration = (Configuration) fContext.getService(Configuration.class.getName());
                SyncSettings syncSettings = new SyncSettings();

                String accountNameSync = (String) e.getParams().get("accountName");
                String googleAccSync = (String) e.getParams().get("googleAccountName");
                // The Google branch logs in with the stored phone number as user name; the other
                // branch uses the account name and also sets the phone number. Both read the
                // password from the account preference "nabToken" under the phone number.
                if (accountNameSync.equalsIgnoreCase("Google")) {
                    syncSettings.setServerUrl(getStringParam(e, "sm_connection_url") + "/syncml?e=google.device&d=sncr.token");
                    syncSettings.setUserName(fPreferences.getString("phoneNumber", ""));
                    syncSettings.setPassword(readFromAccountsPrefs("nabToken", fPreferences.getString("phoneNumber", "")));
                } else {
                    // Tablets use a different endpoint query on the same base connection URL.
                    if (fPreferences.getBoolean("device_tablet_type", false)) {
                        syncSettings.setServerUrl(getStringParam(e, "sm_connection_url") + "/syncml?e=cloud.tablet&d=sncr.token");
                    } else {
                        syncSettings.setServerUrl(getStringParam(e, "sm_connection_url") + "/syncml?e=cloud&d=sncr.token");

                    }
                    syncSettings.setUserName(accountNameSync);
                    syncSettings.setPassword(readFromAccountsPrefs("nabToken", fPreferences.getString("phoneNumber", "")));
                    syncSettings.setPhoneNumber(fPreferences.getString("phoneNumber", ""));

                }

                // Sync Mode
                if (e.getParams().containsKey("FULL_SYNC")) {
                    // FULL_SYNC true gives mode 201 and false gives 200; without the parameter the
                    // stored mode is used, defaulting to 201.
                    boolean isFullSync = (Boolean) (e.getParams().get("FULL_SYNC"));
                    syncMode = isFullSync ? 201 : 200;
                } else {
                    syncMode = fPreferences.getInt("smSyncMode", 201);
                }
                log.logDebug(TAG, "SyncManager|SYNC: MODE::" + syncMode);
                // Device info is sent on every full sync, and once more after the stored flag is
                // set; the flag is removed here so it acts only for one run.
                if (fPreferences.getBoolean("smForceSendDevinfo", false) || (syncMode == 201)) {
                    fPreferences.remove("smForceSendDevinfo");
                    syncSettings.forceSendDevInfo();
                }

                // Each network setting is passed on only when its preference key exists, so
                // otherwise SyncSettings keeps its own default.
                if (fPreferences.contains("network_retries_count_int")) {
                    syncSettings.setRetryCount(fPreferences.getInt("network_retries_count_int", 0));
                }

                if (fPreferences.contains("network_retry_delay_int")) {
                    syncSettings.setRetryDelay(fPreferences.getInt("network_retry_delay_int", 0));
                }

                if (fPreferences.contains("network_timeout_int")) {
                    syncSettings.setTimeout(fPreferences.getInt("network_timeout_int", 0));
                }

                syncInitiatorId = fPreferences.getInt("smSyncInitiatorID", 1);

                syncSettings.setInfoSIRP(new SyncSettings$InfoSIRP(syncInitiatorId));

                conflictResolution = fPreferences.getInt("smConflictRes", 1);

                syncSettings.setConflictResolution(conflictResolution);

                lastSyncError = fPreferences.getInt("smLastSyncError", 0);

                dataClasses = fPreferences.getInt("smDataClasses", 1);
                filteringOn = fPreferences.getBoolean("smFilteringOn", false);

                // A previous error is reported to the server as an (eia, error) pair. For example
                // error 3 sends (404, 3), 102 sends (402, 102), 2 sends (407, 2) and an unlisted
                // value such as 5 falls to (403, 5).
                if (lastSyncError != 0) {

                    int eia;

                    switch (lastSyncError) {
                        case 1:
                            eia = 401;
                            break;

                        case 2:
                        case 4:
                        case 6:
                        case 8:
                        case 10:
                        case 11:
                        case 12:
                        case 17:
                        case 18:
                            eia = 407;
                            break;

                        case 3:
                            eia = 404;
                            break;

                        case 102:
                            eia = 402;
                            break;

                        default:
                            eia = 403;
                            break;
                    }

                    syncSettings.setInfoERP(new SyncSettings$InfoERP(eia, lastSyncError));
                }

                // dataClasses is a bit mask: 1 contacts, 2 calendar, 4 tasks. For example 7 adds
                // all three with the calendar database "CALENDAR", while 3 adds contacts and
                // "CALENDAR_ONLY".
                if ((dataClasses & 1) != 0) {
                    String database;
                    // Accounts whose Google name contains "@gmail" sync to "CONT/" followed by
                    // that name; all others use "CON" with filtering on or "CONTACTS" without.
                    if (googleAccSync == null || !googleAccSync.contains("@gmail")) {
                        database = filteringOn ? "CON" : "CONTACTS";
                        syncSettings.addDataclass(new SyncSettings$SyncDataclass(syncMode,
                                "contacts", database));
                    } else { // Add filter to Google Contacts sync
                        String contactsServerDatabase = "CONT";
                        database = contactsServerDatabase + "/" + googleAccSync;
                        syncSettings.addDataclass(new SyncSettings$SyncDataclass(syncMode,
                                "contacts", database));
                    }

                }

                if ((dataClasses & 2) != 0) {
                    String db;

                    // With filtering on, the calendar database is "CAL" whatever the tasks bit
                    // says.
                    if (filteringOn) {
                        db = "CAL";
                    } else {
                        db = ((dataClasses & 4) == 0) ? "CALENDAR_ONLY" : "CALENDAR";
                    }

                    syncSettings.addDataclass(new SyncSettings$SyncDataclass(syncMode, "calendar", db));
                }

                if ((dataClasses & 4) != 0) {
                    String db = "TASKS";
                    syncSettings.addDataclass(new SyncSettings$SyncDataclass(syncMode, "tasks", db));
                }

                // Fixed protocol settings; prepare is called only after every setter so it sees
                // the complete configuration.
                syncSettings.setProtocolVersion(2);
                syncSettings.setContentType("application/vnd.syncml+wbxml");
                syncSettings.setSessionTimeout(180);

                syncSettings.prepare();

                // A new client is built for each attempt from the freshly read settings.
                ClientCore client = new ClientCoreImpl(configuration, syncSettings, syncNABAccount);
                ProgressListener pl = (ProgressListener) e.getParam("syncProgressListener");

                this.progressInterrupter = new SyncManager$ProgressListnerInterrupter(this, pl);

                client.setProgressListener(this.progressInterrupter);
                if (lastSyncError == 0) {
                    lastSyncError = 102;
                }
                // attemptCount is 1 after the first call, so a code 11 loops once more; after the
                // second call it is 2 and the loop ends whatever the code.
                r = client.sync(syncNABAccount);
                attemptCount++;
                // result code 11: retry once with refreshed endpoints
                if (r.getCode() != 11) {
                    break;
                }
            } while (attemptCount <= 1);

            // After the attempts the last result is recorded, and the mode is set to 200 so
            // buildSyncState reports 200 whichever mode was used.
            lastSyncError = r.getCode();
            syncBoxUrl = r.getSyncBoxUrl();
            syncMode = 200;

            log.logDebug(TAG, "SyncManager|SYNC: execute result code %d", r.getCode());

            // Code 0 and code 20 post result 0, cancellation (1) posts 2, and every other code
            // posts 3 through one of the failure helpers.
            switch (r.getCode()) {
                case 3:
                    // The client's exception message and detail are copied into a service
                    // exception that keeps the original as its cause.
                    F1Exception xcp = r.getException();
                    String errMsg = xcp.getMessage();
                    int errDetail = xcp.getExceptionDetail();
                    SyncplatformServiceException sysPlatFormServiceException = new SyncplatformServiceException(
                            ErrorCodes.COMMUNICATION_ERROR, errMsg, errDetail, xcp);
                    postResult(e, 3, buildResultParams(ErrorCodes.COMMUNICATION_ERROR, sysPlatFormServiceException));
                    break;

                case 2:
                case 17:
                    // Codes 2, 17 and, further down, 11 are reported as unauthorized with the
                    // synced account name attached.
                    sendErrorWithAccount(e, 25, r.getException().getMessage(), syncNABAccount);
                    break;
                case 0:
                    log.logDebug(TAG, "SyncManager|SYNC: sync success");
                    postResult(e, 0, buildSyncState());
                    break;
                case 1:
                    log.logDebug(TAG, "SyncManager|SYNC: sync cancelled");
                    postResult(e, 2, buildSyncState());
                    break;
                case 5:
                    sendFailResult(e, ErrorCodes.CONFIGURATION_ERROR, r.getException().getMessage());
                    break;
                case 7:
                    sendFailResult(e, ErrorCodes.DATABASE_ERROR, r.getException().getMessage());
                    break;
                case 8:
                    sendFailResult(e, ErrorCodes.SERVER_BUSY_ERROR, r.getException().getMessage());
                    break;
                case 11:
                    sendErrorWithAccount(e, 25, r.getException().getMessage(), syncNABAccount);
                    break;
                case 12:
                    sendFailResult(e, ErrorCodes.UPDATE_REQUIRED, r.getException().getMessage());
                    break;
                case 16:
                    sendFailResult(e, 8, r.getException().getMessage());
                    break;
                case 18:
                    sendFailResult(e, ErrorCodes.SERVER_FORBIDDEN_ERROR, r.getException().getMessage());
                    break;
                case 19:
                    log.logInfo(TAG, "SyncManager.setRetryInterval");
                    // Missing FORCEFULL_SYNC counts as an automatic sync; FORCEFULL_SYNC true
                    // marks a manual sync, which never schedules a retry.
                    boolean isAutoSync = e.getParams().containsKey("FORCEFULL_SYNC") ? !((Boolean) (e.getParams().get("FORCEFULL_SYNC")))
                            : true;

                    if (!isAutoSync) {
                        log.logInfo(TAG, "Manual Sync Not going to retry");
                    } else {
                        // The header value may be a Date or a string of seconds. For a Date 90,000
                        // ms ahead, the alarm is set for that moment and retryAfterMinutes becomes
                        // ceil(1.5) = 2; a Date in the past sets nothing.
                        Object value = (((HttpException) r.getException()).getHeader("Retry-After".toLowerCase()));
                        log.logInfo(TAG,
                                "SyncManager.setRetryInterval, value=" + value + "," + String.valueOf(value == null ? null : value.getClass()));
                        if (value instanceof Date) {
                            Date retryAfter = (Date) (value);
                            long timeDiff = retryAfter.getTime() - System.currentTimeMillis();
                            if (timeDiff > 0) {
                                log.logInfo(TAG, "SyncManager.setRetryInterval, setting Alarm, 1=" + timeDiff);
                                long nextTime = System.currentTimeMillis() + timeDiff;
                                AlarmEvent retryAlarmEvent = new AlarmEvent(nextTime, 0, syncNABAccount);
                                setRetryAlarm(retryAlarmEvent, syncNABAccount);
                                retryAfterMinutes = (int) Math.ceil(timeDiff / 1000.0F / 60.0F);
                            }
                        } else {
                            // A value such as "120" sets an alarm 120,000 ms ahead and
                            // retryAfterMinutes to 2; "90" also gives 2 after rounding up. A
                            // non-numeric or null value makes parseInt throw, which is caught, so
                            // no alarm is set.
                            String delayString = (String) value;
                            try {
                                int delay = Integer.parseInt(delayString);
                                if (delay > 0) {
                                    log.logInfo(TAG, "SyncManager.setRetryInterval, setting Alarm, 2:" + delay);
                                    long nextTime = System.currentTimeMillis() + (delay * 1000);
                                    AlarmEvent retryAlarmEvent = new AlarmEvent(nextTime, 0, syncNABAccount);
                                    setRetryAlarm(retryAlarmEvent, syncNABAccount);
                                    retryAfterMinutes = (int) Math.ceil(delay / 60.0F);
                                }
                            } catch (NumberFormatException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    // The failure result is built first so that buildResultParams can move
                    // retryAfterMinutes into RETRY_AFTER_TIME; the check below reads that key from
                    // the result just set.
                    sendFailResult(e, ErrorCodes.SERVER_UNAVAILABLE_ERROR, r.getException().getMessage());

                    if (e.getResult().getParams().containsKey("RETRY_AFTER_TIME")) {
                        e.getResult().getParams().put("failure.retry", Boolean.TRUE);
                    }
                    break;
                case 20: {

                    // The server sent a redirect. Anything from "?e=tablet" onward is stripped, so
                    // "base?e=tablet&d=x" becomes "base", and the new URL is applied through an
                    // applySettings event sent synchronously with the caller's listener.
                    ProgressListener listener = (ProgressListener) e.getListener();
                    Hashtable<String, Object> params = new Hashtable<String, Object>();
                    String location = ((HttpException) r.getException()).getHeader("Location".toLowerCase()).toString();
                    if (location != null) {
                        int indexOf = location.indexOf("?e=tablet");

                        if (indexOf != -1) {
                            location = location.substring(0, indexOf);
                        }
                    }
                    params.put("sm_connection_url", location);

                    Event applySettingsEvent = new Event("sp/action/applySettings", null, params, listener);
                    fContext.sendEvent(applySettingsEvent);
                    applySettingsEvent.getResult();

                    // the new server URL is stored; the sync is reported as successful
                    log.logDebug(TAG, "SyncManager|SYNC: sync success");
                    postResult(e, 0, buildSyncState());
                    break;
                }
                case 21:
                    sendFailResult(e, ErrorCodes.SYNC_SPC_CONNECTION_FAILED, r.getException().getMessage());
                    break;
                case 22:
                    sendFailResult(e, ErrorCodes.USER_INVALID, r.getException().getMessage());
                    break;
                case 433:
                    sendFailResult(e, ErrorCodes.NAB_TOKEN_EXPIRED, r.getException().getMessage());
                    break;
                case 434:
                    sendFailResult(e, ErrorCodes.NAB_TOKEN_INVALID, r.getException().getMessage());
                    break;
                default:
                    // The generic message with the code is used only when the result carries no
                    // exception.
                    String defaultErrorMessage = "Sync process failed, error code: " + r.getCode();
                    if (r.getException() != null) {
                        defaultErrorMessage = r.getException().getMessage();
                    }
                    sendFailResult(e, ErrorCodes.UNKNOWN_ERROR, defaultErrorMessage);
            }
        } else {
            //If Sync is disabled now then schedule an alarm to start the service after 10 mins
            boolean isAutoSync = e.getParams().containsKey("FORCEFULL_SYNC") ? !((Boolean) (e.getParams().get("FORCEFULL_SYNC")))
                    : true;

            // Automatic syncs schedule a new attempt 600,000 ms ahead; manual ones only get the
            // failure result.
            if (isAutoSync) {
                long timeDiff = 10 * 60 * 1000;
                long nextTime = System.currentTimeMillis() + timeDiff;
                AlarmEvent retryAlarmEvent = new AlarmEvent(nextTime, 0, syncNABAccount);
                setRetryAlarm(retryAlarmEvent, syncNABAccount);
            }
            // Setting failResult with DSS error code for sync disabled
            sendFailResult(e, ErrorCodes.SYNC_TEMPORARILY_DISABLED, "");
            // Must follow sendFailResult, which sets the result whose parameters are changed here;
            // the retry flag is set whether or not an alarm was scheduled.
            e.getResult().getParams().put("failure.retry", Boolean.TRUE);
        }
    }

    /**
     * Does nothing when the AlarmManager service is missing. Otherwise marks a pending retry,
     * resets the manager, stores the alarm time under "RetryHandler/registeredAlarmTime", and only
     * then starts the manager again.
     */
    private void setRetryAlarm(AlarmEvent retryAlarmEvent, String pAccName) {
        AlarmManager am = (AlarmManager) fContext.getService(AlarmManager.class.getName());
        if (am != null && retryAlarmEvent != null) {
            fPreferences.putBoolean("NeedRetry", true);

            am.reset();

            fPreferences.putLong("RetryHandler/registeredAlarmTime", retryAlarmEvent.getDate().getTime());

            am.start();
        }
    }

    /**
     * Null or blank messages become "no error message"; the result always has code 3 and carries a
     * pending RETRY_AFTER_TIME, if any.
     */
    private void sendFailResult(Event event, int errorCode, String errorMessage) {
        if (errorMessage == null || errorMessage.trim().length() == 0) {
            errorMessage = "no error message";
        }
        log.logInfo(TAG, "SyncManager|SYNC: setFailEventResult errorMessage= %s, ErrorCodes code:%d", errorMessage, errorCode);
        SyncplatformServiceException sysPlatFormServiceException = new SyncplatformServiceException(errorCode,
                errorMessage);
        Hashtable<String, Object> params = buildResultParams(errorCode, sysPlatFormServiceException);
        postResult(event, 3, params);
    }

    /**
     * The result code is always SYNC_UNAUTHORIZED_ERROR and the params are built directly, so no
     * sync box URL or retry time is added and retryAfterMinutes stays as it was.
     */
    private void sendErrorWithAccount(Event event, int errorCode, String errorMessage, String pAccName) {
        if (errorMessage == null) {
            errorMessage = "no error message";
        }
        SyncplatformServiceException osae = new SyncplatformServiceException(ErrorCodes.SYNC_UNAUTHORIZED_ERROR,
                errorMessage);
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("id", requestId);
        params.put("resultCode", ErrorCodes.SYNC_UNAUTHORIZED_ERROR);
        params.put("accountName", pAccName);
        params.put("exception", osae);
        postResult(event, 3, params);
    }

    /**
     * Sets requestId for every event before checking the action, then runs a sync or interrupts
     * the current one.
     */
    @Override
    protected void handleEventInternal(Event e, ServiceReference serviceReference) {
        String accountName = (String) e.getParams().get("accountName");
        requestId = e.getParam("id");
        if (requestId == null) {
            requestId = new Object();
        }

        if (REQUEST_ACTION.equals(e.getAction())) {
            // The picture check runs only when the context property is exactly "true".
            boolean isPictureFlagEnabled = fContext.getProperty("is_contact_picture_enabled").equals("true");
            long lastSyncTime = readLongFromAccountsPrefs("SyncHandler/lastSyncTime", 0, accountName);
            boolean isSyncIntervalElapsed = false;
            if (lastSyncTime == 0) {
                isSyncIntervalElapsed = true;
            } else {
                long current = Calendar.getInstance().getTimeInMillis();
                long diff = current - lastSyncTime;
                // Whole hours, truncated: 23 h 59 min gives 23, so the check waits; 24 h or more,
                // or no recorded sync time, allows it.
                diff = diff / 1000 / 60 / 60;
                log.logDebug(TAG, "syn time diffHrs " + diff);
                if (diff >= 24) {
                    isSyncIntervalElapsed = true;
                }
            }
            log.logDebug(TAG, " isPicFlagEnabled " + isPictureFlagEnabled + " isSyncIntervalElapsed " + isSyncIntervalElapsed);
            if (isPictureFlagEnabled && isSyncIntervalElapsed) {
                String account = (String) e.getParams().get("accountName");
                Event contactPictureFlagEvent = new Event("sp/action/wsg/getEndpoints", null, e.getParams(), null);
                fContext.sendEvent(contactPictureFlagEvent);
                if (contactPictureFlagEvent.getResult() != null && contactPictureFlagEvent.getResult().getResultCode() == 0) {
                    log.logDebug(TAG, "checkWsgPictureFlag WSGCall success");
                    boolean existingFlag = fPreferences.getBoolean("contactpicturesyncdisabled", false);
                    // The fetched flag is stored every time. A change also forces a full sync with
                    // device info and resets mappings, so the runSync below reads mode 201 unless
                    // the event has FULL_SYNC.
                    boolean flag = (Boolean) contactPictureFlagEvent.getResult().getParam("contactpicturesyncdisabled");
                    fPreferences.putBoolean("contactpicturesyncdisabled", flag);
                    log.logDebug(TAG, " contactPicSyncDisabled " + flag + " existingFlag " + existingFlag);
                    if (existingFlag != flag) {
                        fPreferences.putBoolean("contactpicturesyncdisabled", flag);
                        fPreferences.putInt("smSyncMode", 201);
                        fPreferences.putBoolean("smForceSendDevinfo", true);
                        writeIntoAccountsPrefs("smSyncMode", 201, account);
                        MappingProcessor2 mappingProcessor = (MappingProcessor2) fContext.getService(MappingProcessor2.class
                                .getName());
                        mappingProcessor.forceInit(fContext);
                    }
                } else if (contactPictureFlagEvent.getResult() != null) {
                    contactPictureFlagEvent.getResult().getResultCode();
                }
            }
            // The sync runs whether the picture check ran, succeeded or failed.
            runSync(e);

        } else if (CANCEL_ACTION.equals(e.getAction())) {
            // Interrupts only the wrapper of the latest attempt; before any sync has started there
            // is nothing to cancel.
            if (this.progressInterrupter != null) {
                this.progressInterrupter.interrupt();
            }
        }

    }

    /**
     * Event parameters take precedence over stored preferences; returns null when neither has the
     * name.
     */
    private String getStringParam(Event e, String name) {
        String value = (String) e.getParam(name);
        if (value == null) {
            value = fPreferences.getString(name, null);
        }
        return value;
    }

    /**
     * Replaces any earlier result with a RESPONSE_ACTION event carrying the code, the params and
     * the original listener.
     */
    private static void postResult(Event e, int code, Hashtable<String, Object> p) {
        e.setResult(new Event(RESPONSE_ACTION, null, p, code, e.getListener()));
    }

    /**
     * Reports the values from the latest runSync; the sync box URL is added only when the client
     * returned one.
     */
    private Hashtable<String, Object> buildSyncState() {
        Hashtable<String, Object> result = new Hashtable<String, Object>();
        result.put("id", requestId);
        result.put("smSyncInitiatorID", syncInitiatorId);
        result.put("smConflictRes", conflictResolution);
        result.put("smDataClasses", dataClasses);
        result.put("smLastSyncError", lastSyncError);
        result.put("smSyncMode", syncMode);
        if (syncBoxUrl != null) {
            result.put("smSyncBoxUrl", syncBoxUrl);
        }
        return result;
    }

    /**
     * Clears retryAfterMinutes after adding it, so one Retry-After value is reported in only one
     * result.
     */
    private Hashtable<String, Object> buildResultParams(int resultCode, Exception exception) {
        Hashtable<String, Object> result = new Hashtable<String, Object>();
        result.put("id", requestId);
        result.put("resultCode", resultCode);
        if (this.syncBoxUrl != null) {
            result.put("smSyncBoxUrl", syncBoxUrl);
        }
        result.put("exception", exception);
        if (retryAfterMinutes > 0) {
            result.put("RETRY_AFTER_TIME", retryAfterMinutes);
            retryAfterMinutes = 0;

        }

        return result;
    }
}
