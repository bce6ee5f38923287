/*
 * Runs one request/response exchange with a sync server for an account. The constructor takes the
 * account name, device models and token from the parameter table and the service preferences.
 * executeActions then calls the subclass's configureConnection and buildRequestXml, sends
 * requestXml through serverManager, parses the reply and returns an Event. The parsed reply is
 * stored under results_0, and any exception becomes properties on the event instead of being
 * thrown. configureUrl and escapeXml are shared helpers: subclasses use them to pick a URL suffix
 * and to write the XML body. serverManager is cleared when executeActions finishes, so an instance
 * serves one call.
 */
package com.torsavio.android.syncTasks;

import com.torsavio.android.dsp.log.Log;
import com.torsavio.android.dsp.log.LogImpl;
import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.sync.glue.sync.SyncActions;
import com.torsavio.android.sync.glue.sync.SyncServerManager;
import com.torsavio.android.sync.glue.sync.SyncService;
import com.torsavio.android.sync.glue.sync.Syncparams;
import com.torsavio.android.sync.rpc.ErrorCodes;
import com.torsavio.android.wsgModel.DedupeContactHistory;
import com.torsavio.dsp.service.event.Event;
import com.torsavio.dsp.service.prefs.Preferences;
import com.torsavio.syncml.sdk.OperationCancelledException;
import com.torsavio.syncml.sdk.core.ProgressListener;
import com.torsavio.syncml.sdk.http.HttpException;
import com.torsavio.syncml.sdk.transport.SyncConnectionInfo;
import com.torsavio.syncml.sdk.transport.TransportException;

import java.util.Hashtable;
import java.util.Vector;

public abstract class SyncServerAbstractTask implements Syncparams
{
    private static final String              TAG = SyncServerAbstractTask.class
                                                         .getSimpleName();
    /**
     * Read in the constructor to get nabToken; it is null when the service returns no preferences
     * for accountName.
     */
    Preferences                              accountPreferences  = null;
    public SyncService                       syncService;
    public SyncServerManager                 serverManager;
    public Hashtable<String, Object>         parameters;
    public String                            accountName;
    public String                            nabToken;
    public String                            deviceModel;
    public String                            deviceBaseModel;
    /**
     * Starts with the XML declaration, and each subclass appends its request body to it in
     * buildRequestXml.
     */
    public StringBuilder                     requestXml          = new StringBuilder(
                                                                         "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

    public Log                               log;

    public SyncServerAbstractTask(SyncService syncService,
            SyncServerManager serverManager,
            Hashtable<String, Object> parameters)
    {
        this.syncService = syncService;
        this.serverManager = serverManager;
        this.parameters = parameters;
        // accountName is read before the account preferences because getAccountPreferences is
        // keyed by it. It is null when the parameter table has no accountName entry.
        this.accountName = (String) getParameter("accountName");
        Preferences sessionPreferences = this.syncService.getSessionPreferences();
        // With no session preferences both model fields stay null, and escapeXml keeps them null
        // when the snapshot request is built.
        if (sessionPreferences != null)
        {

            this.deviceModel = sessionPreferences.getString(
                    "syncplatform_device_model", "");
            this.deviceBaseModel = sessionPreferences.getString(
                    "syncplatform_device_base_model", "");

        }
        accountPreferences = this.syncService
                .getAccountPreferences(accountName);
        if (accountPreferences != null)
        {
            this.nabToken = accountPreferences.getString("nabToken",
                    "");

        }
        log = LogImpl.getInstance();
    }

    public abstract void configureConnection();

    public abstract void buildRequestXml();

    /**
     * Returns the event on every path. On success it carries the parsed reply; on failure it
     * carries the properties set by setFailure or setFailureForAccount; on cancellation it carries
     * only state 2.
     */
    public final Event executeActions(ProgressListener progressListener,
            SyncActions action)
    {
        Hashtable<String, Object> infoTable = new Hashtable<String, Object>();
        Event event = new Event(SyncService.SYNC_EVENT_TRANSACTIONS_RESPONSE,
                null, infoTable, 0, progressListener);
        try
        {
            boolean stream = false;
            String response = null;
            // A null action skips all I/O and throws below, and the first catch turns that into an
            // INVALID_PARAMETERS_ERROR failure.
            if (action != null)
            {
                // configureConnection runs before the body is built and sent because it sets the
                // URL or path on the connection info that the send uses. For snapshots it also
                // turns on saving the response to a file.
                configureConnection();
                buildRequestXml();
                log.logDebug(TAG, "The request for action ="
                        + action + "is");
                // the auth token is masked before logging
                log.logDebug(TAG, "" + requestXml.toString().replaceAll(
                        "<auth-password>.*?</auth-password>",
                        "<auth-password>***</auth-password>"));
                // For snapshots, getFilePath returns a string that is logged as a file path. The
                // stream flag then sends that string to parseXMLResourceString instead of
                // parseXMLResource.
                if (action == SyncActions.SYNC_GET_SNAPSHOTS)
                {
                    String packageName = (String) getParameter("PACKAGE_NAME");
                    response = serverManager.getFilePath(requestXml.toString(),
                            progressListener, packageName);
                    log.logDebug(TAG,
                            "The file path for the Stream  is  " + response);
                    stream = true;
                }
                else
                {
                    response = serverManager.send(progressListener,
                            requestXml.toString());
                    log.logDebug(TAG, "The response is  " + response);
                }
                Object resp;
                if (stream)
                {
                    resp = serverManager.getSyncXmlHandler()
                            .parseXMLResourceString(response, action);
                }
                else
                // for xml based parsing
                {
                    resp = serverManager.getSyncXmlHandler().parseXMLResource(
                            response, action);
                }
                // infoTable is the same table that was passed to the Event as its info when the
                // event was created.
                infoTable.put("results_0", resp);
            }
            else
            {
                throw new SyncplatformServiceException(
                        ErrorCodes.INVALID_PARAMETERS_ERROR,
                        "Incorrect event data. An "
                                + Integer.class.getSimpleName()
                                + " or " + Vector.class.getSimpleName()
                                + " of integers expected, but received: null");

            }
        }

        catch (SyncplatformServiceException e)
        {
            // here if incorrectOperationIndex is not by response then we can
            // assume that some other error has occurred
            if (!infoTable.containsKey("incorrectOperationIndex"))
            {
                // A failure is recorded only when infoTable does not yet hold
                // incorrectOperationIndex. The null-action path throws before anything is put into
                // infoTable, so it reaches setFailure.
                setFailure(event, 0, e.getErrorCode(), e);
            }
            return event;
        }
        catch (final HttpException e)
        {
            // Each HTTP status maps to its own result code. Statuses not listed here are recorded
            // as a failure with the status itself as the result code.
            if (e.getStatusCode() == 403)
            {
                setFailure(event, 0, ErrorCodes.SERVER_FORBIDDEN_ERROR, e);
                return event;
            }
            else if (e.getStatusCode() == 503)
            {
                // The header is looked up under the lowercase name retry-after. When it is
                // present, its value is stored under RETRY_AFTER_TIME next to the failure
                // properties.
                Object retryAfter = e.getHeader("Retry-After"
                        .toLowerCase());
                setFailure(event, 0, ErrorCodes.SERVER_UNAVAILABLE_ERROR, e);
                if (retryAfter != null)
                {
                    event.getProperties().put(
                            "RETRY_AFTER_TIME", retryAfter);
                }
                return event;
            }
            else if (e.getStatusCode() == 401)
            {
                // A 401 status maps to AUTHENTICATION_ERROR. Unlike the 403 and 503 branches, it
                // falls through to the shared return below.
                setFailure(event, 0, ErrorCodes.AUTHENTICATION_ERROR,
                        e);
            }
            else
            {
                // Any other status becomes the result code itself; for example, a 500 reply is
                // recorded with resultCode 500.
                setFailure(event, 0, e.getStatusCode(), e);
            }
            return event;
        }
        catch (final TransportException e)
        {
            // Detail values 0 and 1 both map to COMMUNICATION_ERROR. Failures recorded through
            // setFailureForAccount also carry accountName, which the 401 branch leaves out.
            if ((e.getExceptionDetail() == 1)
                    || (e.getExceptionDetail() == 0))
            {
                setFailureForAccount(event, 0, ErrorCodes.COMMUNICATION_ERROR, e,
                        accountName);
            }
            else if (e.getExceptionDetail() == 401)
            {
                setFailure(event, 0, ErrorCodes.AUTHENTICATION_ERROR, e);
            }
            else
            {
                // Any other detail value is passed on unchanged as the result code.
                setFailureForAccount(event, 0, e.getExceptionDetail(), e,
                        accountName);
            }
            return event;
        }
        catch (final OperationCancelledException e)
        {
            // Cancellation sets state 2 and adds no properties, so the event has no resultCode or
            // exception.
            event.setState(2);
            return event;
        }
        catch (final Exception e)
        {
            // Catches every other exception, including runtime exceptions thrown by a subclass's
            // configureConnection or buildRequestXml, and records it as UNKNOWN_ERROR.
            setFailure(event, 0, ErrorCodes.UNKNOWN_ERROR, e);
            return event;
        }
        finally
        {
            // Runs on every path, so serverManager is null once executeActions returns. A later
            // configureUrl or executeActions on the same instance needs it set again.
            this.serverManager = null;
        }
        // Reached only when the try block finished without an exception.
        return event;
    }

    /**
     * Points the connection at urlSuffix based on the DEDUPE_OR_HISTORY parameter. With a session
     * cookie and a box name, the path gets f1sess and box query parameters; with a cookie and a
     * host name, the whole URL is rebuilt on that host; with no cookie, the path is just
     * urlSuffix. For example, suffix /dedupe, cookie abc and box b1 give the path
     * /dedupe?f1sess=abc&box=b1.
     */
    public final void configureUrl(String urlSuffix)
    {
        SyncConnectionInfo syncConnectionInfo = serverManager
                .getSyncConnectionInfo();
        DedupeContactHistory dedupeContactHistory = (DedupeContactHistory) getParameter("DEDUPE_OR_HISTORY");
        String sessionCookie = null;
        String boxName = null;
        String bostName = null;
        // Null getters leave these locals null, so a missing parameter or a missing cookie leads
        // to the plain-path branch.
        if (dedupeContactHistory != null)
        {
            if (dedupeContactHistory.getSessionCookie() != null)
            {
                sessionCookie = dedupeContactHistory.getSessionCookie();
            }
            if (dedupeContactHistory.getBoxName() != null)
            {
                boxName = dedupeContactHistory.getBoxName();
            }
            if (dedupeContactHistory.getHostName() != null)
            {
                bostName = dedupeContactHistory.getHostName();
            }
        }
        if (sessionCookie != null)
        {
            if (boxName != null)
            {
                syncConnectionInfo.setPath(urlSuffix
                        + "?f1sess=" + sessionCookie + "&box="
                        + boxName);
            }
            else if (bostName != null)
            {
                String url = syncConnectionInfo.getUrl();
                if (url != null)
                {
                    if (url.startsWith("https://"))
                    {
                        syncConnectionInfo.setUrl("https://"
                                + bostName + urlSuffix
                                + "?f1sess=" + sessionCookie);
                    }
                    else
                    {
                        syncConnectionInfo.setUrl("http://"
                                + bostName + urlSuffix
                                + "?f1sess=" + sessionCookie);
                    }
                }
            }
        }
        else
        {
            syncConnectionInfo.setPath(urlSuffix);
        }

    }

    /**
     * Sets state 3 and puts incorrectOperationIndex, exception and resultCode into the event
     * properties. setFailureForAccount does the same and also adds accountName.
     */
    private static void setFailure(Event event, int incorrectOperationIndex,
            int resultCode, Exception exception)
    {
        event.setState(3);
        event.getProperties().put("incorrectOperationIndex",
                Integer.valueOf(incorrectOperationIndex));
        event.getProperties().put("exception", exception);
        event.getProperties().put("resultCode", Integer.valueOf(resultCode));
    }

    private static void setFailureForAccount(Event event,
            int incorrectOperationIndex, int resultCode, Exception exception,
            String accountName)
    {
        event.setState(3);
        event.getProperties().put("incorrectOperationIndex",
                Integer.valueOf(incorrectOperationIndex));
        event.getProperties().put("exception", exception);
        event.getProperties().put("accountName", accountName);
        event.getProperties().put("resultCode", Integer.valueOf(resultCode));
    }

    /**
     * Returns null when the table is null or lacks the key, so callers that cast the result must
     * handle null.
     */
    public final Object getParameter(String key)
    {
        if (parameters != null)
        {
            if (parameters.containsKey(key))
            {
                return parameters.get(key);
            }
        }
        return null;
    }

    /**
     * Escapes XML special characters of a text value; null stays null.
     */
    static String escapeXml(String value)
    {
        // Null passes through unchanged, and StringBuilder.append then writes it into the request
        // as the text null.
        if (value == null)
        {
            return null;
        }
        // Ampersands must be replaced first. Otherwise the entities added by later replacements
        // would be escaped again. For example, "a<b&c" becomes "a&lt;b&amp;c".
        return value.replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&apos;");
    }
}
