/*
 * Runs one account-management request on an AMManager and turns the outcome into a response Event.
 * The constructor registers the task as the manager's interrupt requestor and copies device and
 * logging settings from the service's preferences. execute accepts a single Integer or a Vector of
 * Integers as transaction types, adds one transaction per type, runs the manager once, then stores
 * a results_<i> table for each transaction. Failures are mapped to result codes through
 * reportFailure, and cancel sets a flag that execute checks between steps. After execute returns,
 * the task no longer holds the manager.
 */
package com.torsavio.android.am;

import com.torsavio.android.dsp.log.Log;
import com.torsavio.android.dsp.log.LogImpl;
import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.sync.rpc.ErrorCodes;
import com.torsavio.dsp.service.event.Event;
import com.torsavio.dsp.service.prefs.Preferences;
import com.torsavio.syncml.sdk.OperationCancelledException;
import com.torsavio.syncml.sdk.am.AMManager;
import com.torsavio.syncml.sdk.am.AMTransaction;
import com.torsavio.syncml.sdk.am.InterruptRequestor;
import com.torsavio.syncml.sdk.core.ProgressListener;
import com.torsavio.syncml.sdk.http.HttpException;
import com.torsavio.syncml.sdk.transport.TransportException;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class AmTask implements InterruptRequestor {
    private static final String TAG = AmTask.class.getSimpleName();
    /**
     * volatile so that a cancel from another thread is seen by execute and by callers of
     * isCancelled.
     */
    private volatile boolean cancelled = false;
    private boolean logEnabled = false;
    private AmService service;
    private Object requestId;
    private Object data;
    private AMManager manager;
    private String platform;
    private String deviceModel;
    private String deviceSoftwareVersion;
    private String deviceBaseModel;
    protected Log log;

    public AmTask(AmService service, Object requestId, Object data, AMManager manager) {
        this.service = service;
        this.requestId = requestId;
        this.data = data;
        this.manager = manager;
        // From here on the manager holds a reference back to this task and can ask it whether it
        // is cancelled.
        manager.setInterruptRequestor(this);
        Preferences preferences = this.service.getPreferences();
        // Without preferences, the device strings stay null and logging stays off.
        if (preferences != null) {
            this.platform = preferences.getString("platform", "");
            this.deviceModel = preferences.getString("syncplatform_device_model", "");
            this.deviceSoftwareVersion = preferences.getString("syncplatform_device_software_version", "");
            this.deviceBaseModel = preferences.getString("syncplatform_device_base_model", "");
            this.logEnabled = preferences.getBoolean("log_enabled", false);
        }
        this.log = LogImpl.getInstance();
    }

    public final Event execute(ProgressListener progressListener) {
        // index of the transaction being processed, reported on failure
        int i = 0;
        Hashtable h = new Hashtable();
        h.put("id", this.requestId);
        // The status starts at 0 and changes only when reportFailure sets it to 3 or a cancel sets
        // it to 2.
        Event event = new Event(AmService.RESPONSE_EVENT, null, h, 0, progressListener);
        try {
            // Null data fails with INVALID_PARAMETERS_ERROR at index 0.
            if (this.data == null) {
                throw new SyncplatformServiceException(ErrorCodes.INVALID_PARAMETERS_ERROR, "Incorrect event data. An Integer or Vector of integers expected, but received: null");
            } else if (this.data instanceof Integer) {
                // For a single type, cancellation is checked only once, after the transaction is
                // added, and the result goes to results_0.
                addTransaction((Integer) this.data);
                if (this.cancelled) {
                    throw new OperationCancelledException();
                }
                this.manager.execute(progressListener);
                h.put("results_0", buildResult((Integer) this.data, this.manager.getTransaction(0)));
            } else if (this.data instanceof Vector) {
                Vector vector = (Vector) this.data;
                int size = vector.size();
                // All transactions are added before the single execute call, so a bad type aborts
                // before any network work. For example, types [1, 7] stop at i = 1 with
                // INVALID_PARAMETERS_ERROR. A non-Integer element fails its cast outside
                // addTransaction and is reported as UNKNOWN_ERROR at that index.
                for (i = 0; i < size; i++) {
                    if (this.cancelled) {
                        throw new OperationCancelledException();
                    }
                    addTransaction((Integer) vector.elementAt(i));
                }
                this.manager.execute(progressListener);
                // A failed transaction does not stop result building: its exception is reported
                // with its index unless h already holds incorrectOperationIndex, and later
                // transactions still get their results_<i> entries.
                for (i = 0; i < size; i++) {
                    if (this.cancelled) {
                        throw new OperationCancelledException();
                    }
                    try {
                        h.put("results_" + i, buildResult((Integer) vector.elementAt(i), this.manager.getTransaction(i)));
                    } catch (SyncplatformServiceException e) {
                        if (!h.containsKey("incorrectOperationIndex")) {
                            reportFailure(event, i, e.getErrorCode(), e);
                        }
                    }
                }
            } else {
                Object[] args = new Object[1];
                args[0] = this.data.getClass().getName();
                throw new SyncplatformServiceException(ErrorCodes.INVALID_PARAMETERS_ERROR, String.format("Incorrect event data. An Integer or Vector of integers expected, but received: %s", args));
            }
        } catch (SyncplatformServiceException e) {
            // i keeps the index reached when the exception left the loops. It stays 0 on the
            // single-Integer path, and equals size when manager.execute fails on the Vector path;
            // with three types, for example, a failed run reports index 3.
            if (!h.containsKey("incorrectOperationIndex")) {
                reportFailure(event, i, e.getErrorCode(), e);
            }
        } catch (HttpException e) {
            // 403 and 503 have their own result codes. Any other HTTP status is reported as the
            // generic failure 11.
            if (e.getStatusCode() == 403) {
                reportFailure(event, i, ErrorCodes.SERVER_FORBIDDEN_ERROR, e);
            } else if (e.getStatusCode() == 503) {
                reportFailure(event, i, ErrorCodes.SERVER_BUSY_ERROR, e);
            } else {
                reportFailure(event, i, ErrorCodes.UNKNOWN_ERROR, e);
            }
        } catch (TransportException e) {
            reportFailure(event, i, ErrorCodes.COMMUNICATION_ERROR, e);
        } catch (OperationCancelledException e) {
            // A cancel only sets status 2; no result code or index is added.
            event.setStatus(2);
        } catch (Exception e) {
            reportFailure(event, i, ErrorCodes.UNKNOWN_ERROR, e);
        } finally {
            // Runs on every path, so the task drops its manager whatever the outcome.
            this.manager = null;
        }
        return event;
    }

    /**
     * Marks the event failed with status 3 and stores the index, exception and code; each call
     * overwrites what an earlier call stored under the same keys. Logging depends on log_enabled
     * as read at construction.
     */
    private void reportFailure(Event e, int index, int result, Exception ex) {
        e.setStatus(3);
        if (this.logEnabled) {
            Object[] args = new Object[3];
            args[0] = Integer.valueOf(index);
            args[1] = Integer.valueOf(result);
            args[2] = ex;
            this.log.logDebug(TAG, "AM transaction failure %s,errorCode=%d ,Exception=%s", args);
        }
        e.getProperties().put("incorrectOperationIndex", Integer.valueOf(index));
        e.getProperties().put("exception", ex);
        e.getProperties().put("resultCode", Integer.valueOf(result));
    }

    private void addTransaction(Integer type) throws SyncplatformServiceException {
        if (this.logEnabled) {
            this.log.logDebug(TAG, "Adding AM transaction %d", type);
        }
        // A null type adds nothing and raises no error. Only type 1 is known; any other type
        // throws INVALID_PARAMETERS_ERROR.
        if (type != null) {
            try {
                AMTransaction transaction;
                switch (type.intValue()) {
                    case 1:
                        // If create returns null, nothing is added and no error is raised.
                        transaction = AMTransaction.create(this.deviceModel, this.deviceSoftwareVersion, this.deviceBaseModel);
                        if (transaction != null) {
                            transaction.setPlatform(this.platform);
                            this.manager.addTransaction(transaction);
                            return;
                        }
                        return;
                    default:
                        throw new SyncplatformServiceException(ErrorCodes.INVALID_PARAMETERS_ERROR, "Unknown AM transaction type: " + type);
                }
            } catch (ClassCastException e) {
                // A ClassCastException is rethrown as a service exception with code 3 and the
                // cast's message.
                throw new SyncplatformServiceException(3, e.getMessage());
            }
        }
    }

    /**
     * Any non-zero transaction result throws: 1 maps to OPERATION_FAILED, 2 to 22, and anything
     * else keeps UNKNOWN_ERROR, so a result code of 2 surfaces as error 22. A zero result for type
     * 1 yields status and, when present, updUrl.
     */
    private Hashtable<String, Serializable> buildResult(Integer type, AMTransaction transaction) throws SyncplatformServiceException {
        int errorCode = ErrorCodes.UNKNOWN_ERROR;
        int resultCode = transaction.getResultCode();
        if (this.logEnabled) {
            Object[] args = new Object[2];
            args[0] = type;
            args[1] = Integer.valueOf(resultCode);
            this.log.logDebug(TAG, "AM transaction completed type = %d ,result= %d", args);
        }
        Hashtable<String, Serializable> result = new Hashtable<>();
        if (resultCode != 0) {
            switch (resultCode) {
                case 1:
                    errorCode = ErrorCodes.OPERATION_FAILED;
                    break;
                case 2:
                    errorCode = 22;
                    break;
            }
            throw new SyncplatformServiceException(errorCode, "AM transaction failed with the result code: " + resultCode);
        }
        switch (type.intValue()) {
            case 1:
                result.put("status", transaction.getStatus());
                String updateUrl = transaction.getUpdateUrl();
                if (updateUrl != null) {
                    result.put("updUrl", updateUrl);
                    break;
                }
                break;
        }
        return result;
    }

    /**
     * Only sets the flag; execute notices it at its next check, and other code can read it through
     * isCancelled.
     */
    public final void cancel() {
        this.cancelled = true;
    }

    public final Object getRequestId() {
        return this.requestId;
    }

    @Override
    public final boolean isCancelled() {
        return this.cancelled;
    }
}
