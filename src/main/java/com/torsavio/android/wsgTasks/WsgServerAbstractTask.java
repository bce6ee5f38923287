/*
 * Base for tasks that each send one request to the server and turn the reply into an Event. The
 * constructor copies device settings and account credentials from the service's preferences into
 * public fields. execute first calls prepare and buildRequest, which subclasses use to append XML
 * to requestXml and to set up the manager's connection, mostly through configureConnection. It
 * then sends the text through the manager and parses the reply. Failures are recorded as an error
 * code on the Event instead of being thrown.
 */
package com.torsavio.android.wsgTasks;

import com.torsavio.android.dsp.log.Log;
import com.torsavio.android.dsp.log.LogImpl;
import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.sync.rpc.ErrorCodes;
import com.torsavio.android.wsg.Params;
import com.torsavio.android.wsg.WsgServerManager;
import com.torsavio.android.wsg.WsgService;
import com.torsavio.dsp.service.event.Event;
import com.torsavio.dsp.service.prefs.Preferences;
import com.torsavio.syncml.sdk.OperationCancelledException;
import com.torsavio.syncml.sdk.core.ProgressListener;
import com.torsavio.syncml.sdk.http.HttpException;
import com.torsavio.syncml.sdk.transport.TransportException;
import com.torsavio.syncml.sdk.transport.WsgConnectionInfo;

import java.net.HttpURLConnection;
import java.util.Hashtable;

import org.bouncycastle.util.encoders.Base64;

public abstract class WsgServerAbstractTask implements Params {
    public WsgService service;

    public WsgServerManager manager;
    public Hashtable<String, Object> params;
    public String platform;
    public String deviceName;
    public String deviceModel;
    public String clientVersion;
    public String deviceBaseModel;
    public String deviceId;
    public String appId;
    public String platformVersion;
    public String accountName;
    public String userName;
    public String nabToken;
    public String endpointId;
    public String phoneNumber;
    public boolean tablet;
    public String customer;
    public String mobileNumber;
    public String mdn;
    /**
     * Account preferences, loaded in the constructor. This stays null when the service has none
     * for the account.
     */
    Preferences preferences = null;
    private static final String logTag = WsgServerAbstractTask.class.getSimpleName();
    /**
     * Begins with the XML declaration. prepare and buildRequest append the body to it, and execute
     * sends its full text even when nothing was appended.
     */
    public StringBuilder requestXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

    public Log log;

    /**
     * accountName is read from params first because the account preferences are looked up by it.
     * When service.getPreferences() returns null, every device field, customer, mdn and
     * mobileNumber stays null and tablet stays false.
     */
    public WsgServerAbstractTask(WsgService wsgService, WsgServerManager wsgServerManager, Hashtable<String, Object> params) {
        this.service = wsgService;
        this.manager = wsgServerManager;
        this.params = params;
        this.accountName = (String) getParam("accountName");

        Preferences freePref;
        freePref = service.getPreferences();
        if (freePref != null) {
            this.platform = freePref.getString("platform", "");
            this.deviceModel = freePref.getString("syncplatform_device_model", "");
            this.deviceName = freePref.getString("device_name", "");
            this.clientVersion = freePref.getString("syncplatform_device_software_version", "");
            this.deviceBaseModel = freePref.getString("syncplatform_device_base_model", "");
            this.deviceId = freePref.getString("device_id", "");
            this.appId = freePref.getString("X-SNCR-APP-ID", null);
            this.platformVersion = freePref.getString("platfrom_version", "");
            this.tablet = freePref.getBoolean("device_tablet_type", false);
            this.phoneNumber = freePref.getString("phoneNumber", "");
            this.customer = freePref.getString("customer", null);
            // For the one customer value checked here, mdn and mobileNumber come from their own
            // preference keys. For any other or absent customer, both equal the account name.
            this.mdn = (customer != null && customer.equals("reliance")) ? freePref.getString("PARAM_MDN", "") : this.accountName;
            this.mobileNumber = (customer != null && customer.equals("reliance")) ? freePref.getString("RIL_MOBILE_NUMER", "") : this.accountName;
        }

        preferences = service.getAccountPreferences(accountName);

        if (preferences != null) {
            this.userName = preferences.getString("userName", "");
            this.nabToken = preferences.getString("nabToken", "");
            this.endpointId = preferences.getString("endpoint_id", "");
        }
        this.log = LogImpl.getInstance();
    }

    /**
     * Runs the request and always returns an Event. On success results_0 holds the parsed reply.
     * On error the state is 3, and on cancel it is 2. The manager is cleared in finally, so a
     * repeat call on the same instance has no manager and ends in the UNKNOWN_ERROR branch.
     */
    public final Event execute(ProgressListener progressListener, int action) {
        Hashtable<String, Object> eventParams = new Hashtable<String, Object>();
        Event result = new Event(WsgService.EVENT_TOPIC, null, eventParams, 0, progressListener);
        String rawResponse;

        try {
            // prepare runs before buildRequest, so anything a subclass appends or configures in
            // prepare is already in place when buildRequest sets the path and headers.
            prepare();
            buildRequest();

            log.logDebug(logTag, "The request for action " + action + "is");
            log.logDebug(logTag, requestXml.toString());
            rawResponse = this.manager.sendRequest(progressListener, requestXml.toString());
            log.logDebug(logTag, "The response is %s", rawResponse);
            // The action number goes to the parser with the raw reply. Any exception the parser
            // throws is handled by the catches below, just like a send failure.
            eventParams.put("results_0", this.manager.getResponseParser().parse(rawResponse, action));
        } catch (SyncplatformServiceException sse) {
            // The error is recorded only when eventParams does not already hold an
            // incorrectOperationIndex entry.
            if (!eventParams.containsKey("incorrectOperationIndex")) {
                setErrorResult(result, 0, sse.getErrorCode(), sse);
            }
        } catch (HttpException httpException) {
            // 403 maps to SERVER_FORBIDDEN_ERROR, 503 to SERVER_UNAVAILABLE_ERROR and 401 to
            // AUTHENTICATION_ERROR. Any other status is stored as the result code itself, so a 404
            // gives resultCode 404.
            if (httpException.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                setErrorResult(result, 0, ErrorCodes.SERVER_FORBIDDEN_ERROR, httpException);
            } else if (httpException.getStatusCode() == HttpURLConnection.HTTP_UNAVAILABLE) {
                // The header is looked up under its lowercase name. When present, it is copied to
                // RETRY_AFTER_TIME after the error fields are set.
                Object retryTime = httpException.getHeader("Retry-After".toLowerCase());
                setErrorResult(result, 0, ErrorCodes.SERVER_UNAVAILABLE_ERROR, httpException);
                if (retryTime != null) {
                    result.getProperties().put("RETRY_AFTER_TIME", retryTime);
                }
            } else if (httpException.getStatusCode() == 401) {
                setErrorResult(result, 0, ErrorCodes.AUTHENTICATION_ERROR, httpException);
            } else {
                setErrorResult(result, 0, httpException.getStatusCode(), httpException);
            }
        } catch (TransportException transportException) {
            // Details 0 and 1 both map to COMMUNICATION_ERROR, and 401 maps to
            // AUTHENTICATION_ERROR. Any other detail is passed through as the code. Every branch
            // except 401 also records the account name.
            if (transportException.getExceptionDetail() == 1
                    || transportException.getExceptionDetail() == 0) {
                setErrorResultWithAccount(result, 0, ErrorCodes.COMMUNICATION_ERROR, transportException, accountName);
            } else if (transportException.getExceptionDetail() == 401) {
                setErrorResult(result, 0, ErrorCodes.AUTHENTICATION_ERROR, transportException);
            } else {
                setErrorResultWithAccount(result, 0, transportException.getExceptionDetail(), transportException, accountName);
            }
        } catch (OperationCancelledException ocex) {
            // Cancellation sets state 2 without any error properties.
            result.setState(2);
        } catch (Exception ex) {
            // Catches everything else, including runtime exceptions thrown by prepare or
            // buildRequest.
            setErrorResult(result, 0, ErrorCodes.UNKNOWN_ERROR, ex);
        } finally {
            this.manager = null;
        }

        return result;
    }

    /**
     * Called first by execute. Subclasses may append body XML here or leave it empty.
     */
    public abstract void prepare();

    /**
     * Called after prepare. Most subclasses set the method, path and headers here through
     * configureConnection.
     */
    public abstract void buildRequest();

    /**
     * Configures the manager's connection with the given method, path and the common request headers.
     */
    public final void configureConnection(String method, String path) {
        // Writes into the manager's connection info, so this must run inside execute while manager
        // is still set.
        WsgConnectionInfo connectionInfo = manager.getConnectionInfo();
        connectionInfo.setPath(path);
        // Only POST and PUT set doOutput; GET and DELETE leave it false.
        connectionInfo.doOutput = (method.equals("POST") || method.equals("PUT"));
        connectionInfo.method = method;

        log.logDebug(logTag, "WsgAbstract Task fAccountName is %s", accountName);
        // The credentials are the account name and nabToken, encoded by encodeAuthorization.
        connectionInfo.headers.put("Authorization", "Basic " + encodeAuthorization(accountName, nabToken));
        connectionInfo.headers.put("Content-type", "application/xml");
        connectionInfo.headers.put("Authorization-Domain", "sncr.token");

        // This header takes one of two fixed values, chosen only by the tablet flag from
        // preferences.
        if (tablet) {
            connectionInfo.headers.put("X-F1-Client-Authorization",
                    "Basic YzJoaGNtVmtMblJoWW14bGRDNWpiMjUwWlc1MGFIVmlPbU52Ym5SbGJuUm9kV0pmZEdGaWJHVjBYMk5zYVdWdWRBPT06SE5DbmliOXI0QlRCc0ZWUlVEbGpCeU5JTjBndlRZbldBcWNIZGVK");
        } else {
            connectionInfo.headers.put("X-F1-Client-Authorization",
                    "Basic YVdOekxuQnZjblJoYkRwcFkzTmZZMnhwWlc1MFgybGs6aWNzX2NsaWVudF9wYXNzd29yZA==");
        }

        connectionInfo.headers.put("X-SNCR-Client-Model-Mapping", deviceModel);
        connectionInfo.headers.put("X-SNCR-Client-Version", clientVersion);
        connectionInfo.headers.put("X-SNCR-Client-Platform", "HANDSET");
        // Platform and platform version are joined with no separator, so "A" and "9" give "A9".
        connectionInfo.headers.put("X-SNCR-CLIENT-OSVERSION", platform + platformVersion);
        // The preference default is null, so the header is left out when the app id was never
        // stored.
        if (appId != null) {
            connectionInfo.headers.put("X-SNCR-APP-ID", appId);
        }

    }

    /**
     * Marks the event as failed (state 3) and stores the operation index, exception and result
     * code. The variant below also stores the account name.
     */
    private static void setErrorResult(Event e, int operationIndex, int errorCode, Exception exception) {
        e.setState(3);
        e.getProperties().put("incorrectOperationIndex", operationIndex);
        e.getProperties().put("exception", exception);
        e.getProperties().put("resultCode", errorCode);
    }

    private static void setErrorResultWithAccount(Event e, int operationIndex, int errorCode, Exception exception, String accountName) {
        e.setState(3);
        e.getProperties().put("incorrectOperationIndex", operationIndex);
        e.getProperties().put("exception", exception);
        e.getProperties().put("accountName", accountName);
        e.getProperties().put("resultCode", errorCode);
    }

    /**
     * Joins username and password with a colon and Base64-encodes the bytes in the platform
     * default charset. Example: "a" and "t" give "a:t", which encodes to "YTp0".
     */
    public String encodeAuthorization(String username, String password) {
        String credentials = username + ":" + password;
        // This customer's traffic prefixes the credentials with "ICS_ID|"
        credentials = (customer != null && customer.equals("reliance")) ? "ICS_ID|" + credentials : credentials;
        // For the checked customer, the prefix is added before encoding, so it ends up inside the
        // encoded value.
        byte[] encodedUserAndPassword = Base64.encode(credentials.getBytes());
        String encodedAuthString = new String(encodedUserAndPassword);
        return encodedAuthString;
    }

    /**
     * Returns null both when params is null and when the key is missing. Hashtable cannot store
     * null values, so a null result always means absent.
     */
    public final Object getParam(String key) {
        Object param = null;
        if (params == null || !params.containsKey(key)) {
            return param;
        }
        
        return params.get(key);
    }

    /**
     * Escapes XML special characters so that a value cannot change the structure of a request document.
     */
    protected static String escapeXml(String value) {
        // A null value passes through as null.
        if (value == null) {
            return null;
        }
        // All five predefined entities are replaced, so the result fits both element text and
        // attributes in either kind of quote. Example: a<b becomes a&lt;b.
        StringBuilder escaped = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
                case '&':
                    escaped.append("&amp;");
                    break;
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                case '"':
                    escaped.append("&quot;");
                    break;
                case '\'':
                    escaped.append("&apos;");
                    break;
                // Every other character, including non-ASCII, is copied unchanged.
                default:
                    escaped.append(ch);
            }
        }
        return escaped.toString();
    }
}
