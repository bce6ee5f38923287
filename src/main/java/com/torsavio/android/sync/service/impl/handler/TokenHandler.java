/*
 * Obtains service tokens for a session when a "sp/action/getTokens" event arrives. It picks an
 * authentication path, writes the matching credentials into the event's properties, runs a WSG
 * operation and stores the returned tokens in preferences. handleEventInternal first enforces a
 * stored Retry-After cool-off, then chooses connection type 1 when login credentials are supplied,
 * and otherwise 0, 2 or 3 from network and SSO-client availability. doActionBasedOnConnectionType
 * falls back recursively from the SSO-token path (2) to the SMS access-code path (3), and from
 * there to the credentials path (1). Server errors on path 2 go through doActionBasedOnError and
 * retrySSO, and the retry field bounds them. Instance fields carry state across these recursive
 * calls, and the waitObj monitor lets the broadcast receivers and the content observer wake a
 * thread that is blocked waiting for a network, an SMS or a token.
 */
package com.torsavio.android.sync.service.impl.handler;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;

import com.torsavio.android.Session;
import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.handler.AbstractWsgHandler;
import com.torsavio.android.sync.rpc.ErrorCodes;
import com.torsavio.android.sync.security.Permissions;
import com.torsavio.android.sync.utils.SyncServiceConstants;
import com.torsavio.android.wsgModel.Tokens;
import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;
import com.torsavio.dsp.service.prefs.Preferences;

import java.net.URLEncoder;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Base64;

/**
 * Most state is per instance, but tokenAvailable and tokenQueryCnt are static, so every
 * TokenHandler instance shares them.
 */
public class TokenHandler extends AbstractWsgHandler implements SyncServiceConstants {

    /**
     * Set by TokenHandlerObserver when the token content changes while tokenQueryCnt is 1.
     * getToken reads it after each timed wait and clears it once its recursive re-query returns.
     */
    static boolean tokenAvailable;
    final static String LOG_TAG = TokenHandler.class.getSimpleName();

    /**
     * Counts getToken calls, recursive ones included, since getSSOToken last reset it to 0.
     * getToken stops querying once this exceeds 2, or 4 for HHUX requests.
     */
    private static int tokenQueryCnt = 0;


    /**
     * Holds the SSO token from getSSOToken. A token read from the provider is Base64-encoded by
     * getToken, while an emulated token is used as given. Case 2 of doActionBasedOnConnectionType
     * checks it for null or empty.
     */
    private String token;
    /**
     * Reset to 0 for each getTokens event and shared by all recursive calls within it. retrySSO
     * allows one extra SSO attempt while it is 0, and doActionBasedOnError sleeps one minute only
     * while it is 0.
     */
    private int retry;
    /**
     * True only when the event property "HHUX" is an Integer equal to 1. It lengthens every wait:
     * the network wait runs, the token query cap rises from 2 to 4, and the observer poll count
     * rises from 12 to 30.
     */
    private boolean requestFromHH;

    /**
     * Set by checkForCredentials. When true, handleEventInternal uses connection type 1 regardless
     * of network state.
     */
    private boolean useSam;
    /**
     * Registered only while getToken waits for a null token. It is removed in getToken's finally
     * block and at the start of any nested getToken call.
     */
    private ContentObserver observer = null;

    /**
     * Both this field and sessionPrefs are fetched again from fContext on every event, before any
     * helper below uses them.
     */
    Context fAndroidContext;
    Preferences sessionPrefs;
    /**
     * Filled by SMSReceiver from the SMS body, or by getPIN from an existing "PIN" property.
     * getPIN sets it to null first, so a value from an earlier event is never reused.
     */
    String accessCode;
    /**
     * Taken from the same SMS as accessCode and used by getUrl as the HMAC key.
     */
    String secretKey;
    //Object to be used by the waiting threads and the threads that notify them
    final Object waitObj = new Object();

    public TokenHandler() {
        super(null);
    }

    /**
     * Only the "sp/action/getTokens" topic does any work. Any other topic returns after loading
     * the Android context and session preferences.
     */
    @Override
    protected void handleEventInternal(final Event anEvent, final ServiceReference anOriginRef)
            throws SyncplatformServiceException {
        this.fAndroidContext = (Context) this.fContext.getService(Context.class.getName());
        this.sessionPrefs = ((Session) this.fContext.getService(Session.class.getName())).getPreferences();

        if ("sp/action/getTokens".equals(anEvent.getTopic())) {

            // Save customer information
            String customer = this.fContext.getProperty("customer");
            // A missing or empty customer property leaves the stored "customer" value unchanged.
            if ((customer != null) && (customer.length() > 0)) {
                this.sessionPrefs.putString("customer", customer);
            }

            // For this one customer value, the request is forwarded to a separate event topic, and
            // that event's status, result and accountName are copied back. equalsIgnoreCase(null)
            // is false, so a missing customer takes the else branch.
            if ("reliance".equalsIgnoreCase(customer)) {
                //for customer reliance, sign in to reliance account only.
                final Event gotTokenEvt = new Event("sp/action/reliance/getTokens", null, anEvent.getProperties(),
                        anEvent.getSource());
                this.fContext.sendEvent(gotTokenEvt);
                anEvent.setStatus(gotTokenEvt.getStatus());
                anEvent.setResult(gotTokenEvt.getResult());
                anEvent.setProperty("accountName", gotTokenEvt.getProperty("accountName"));
            } else {
                //check HTTP-HEADER from ch_prefs, we do not want to retry if it is under cool off.
                SharedPreferences prefs = this.fAndroidContext.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
                log.logDebug(LOG_TAG, " Retry After in preferences is  : "
                        + prefs.getLong("Retry-After",0));

                // "Retry-After" holds an absolute epoch time in milliseconds, written by
                // getTokens. For example, with a stored 1,000,000, a current time of 999,999
                // throws SERVER_UNAVAILABLE_ERROR without contacting the server, while 1,000,001
                // removes the key and continues.
                if (prefs.contains("Retry-After")) {
                    if(System.currentTimeMillis() <= prefs.getLong("Retry-After",0)) {
                        throw new SyncplatformServiceException(ErrorCodes.SERVER_UNAVAILABLE_ERROR);
                    }
                    else {
                        SharedPreferences.Editor ed = prefs.edit();
                        // Removing the expired key lets later events skip the comparison entirely.
                        ed.remove("Retry-After").commit();
                    }
                }

                Hashtable<String, Object> props = anEvent.getProperties();
                // Resetting here gives each new event one SSO retry. Recursive retries within the
                // same event see the incremented value.
                retry = 0; //reset retry counter at events entry point.
                // The value is cast to Integer, so a non-Integer "HHUX" property makes the cast
                // fail.
                this.requestFromHH = (props != null && props.containsKey("HHUX")
                        && (((Integer)props.get("HHUX")).intValue() == 1));
                log.logDebug(LOG_TAG,"props",props);
                //Check if request is coming from Hybrid Hux App.
                log.logDebug(LOG_TAG, "Request from Hybrid Hux : " + this.requestFromHH);

                // This must run before the connection type is chosen, because it sets useSam,
                // which the choice below reads.
                checkForCredentials(props);

                int connType;

                //if both sso token and username & password are present, use username & password.
                if(this.useSam)
                {
                    connType = 1;
                }
                else
                {
                    // For HHUX requests with no network, this call can block for up to 150 seconds
                    // inside waitForNetwork.
                    connType = this.getConnectionType();
                }

                log.logDebug(LOG_TAG, " In Token Handler, Connection Type is %d ",
                        connType);
                this.doActionBasedOnConnectionType(anEvent, connType);
            }
        }
    }

    /**
     * Both values must be non-null and have non-empty toString() text. Any object type counts, and
     * a null props map yields false.
     */
    private void checkForCredentials(final Hashtable<String, Object> props) {
        this.useSam = (props != null
                && props.get("loginUsername") != null
                && props.get("loginUsername").toString().length() > 0
                && props.get("loginPassword") != null
                && props.get("loginPassword").toString().length() > 0);
    }

    /**
     * Each case writes userName, PIN and AUTH_DOMAIN_HEADER into the event properties before
     * getTokens runs with them. A fallback calls this method again with another type, and the
     * nested call runs getTokens itself.
     */
    private void doActionBasedOnConnectionType(final Event anEvent, final int aConnectionType)
            throws SyncplatformServiceException {

        Hashtable props = anEvent.getProperties();

        // The app ID is copied into session preferences every time it is present, including on
        // recursive fallback calls.
        if(props != null && props.containsKey("X-SNCR-APP-ID")) {
            this.sessionPrefs.putString("X-SNCR-APP-ID", (String)props.get("X-SNCR-APP-ID"));
        }

        switch (aConnectionType) {
            // getConnectionType returns 0 when no active network exists, even after the optional
            // network wait.
            case 0: { // no network
                throw new SyncplatformServiceException(ErrorCodes.COMMUNICATION_ERROR);
            }
            case 1: { // sign in with user credentials
                // Case 1 is reached either through useSam or as the fallback from case 3. Without
                // credentials it sets status 3 and throws SAM_AUTH_CREDENTIALS_REQUIRED.
                if (this.useSam) {
                    if (props != null) {
                        props.put("AUTH_DOMAIN_HEADER",
                                "vzw.portal.sso");
                        // The login password travels in the "PIN" property under this auth domain.
                        props.put("PIN", props.get("loginPassword"));
                    }
                    break;
                } else {
                    anEvent.setStatus(3);
                    throw new SyncplatformServiceException(
                            ErrorCodes.SAM_AUTH_CREDENTIALS_REQUIRED);
                }
            }
            case 3: { // 3G silent authentication
                log.logDebug(LOG_TAG,
                        " In Token Handler, CONNECTION_3G ");

                // When the fixed package is missing or lacks the system flag, the SMS access-code
                // path is skipped in favour of the credentials path.
                if (!appInSystemSpace()) {
                    // If app is not system app, redirect to SAM for user credentials.
                    doActionBasedOnConnectionType(anEvent, 1);
                    break;
                }

                // getPIN may block for about 30 seconds waiting for the SMS. It leaves accessCode
                // null or empty when none arrives.
                this.getPIN(anEvent);

                log.logDebug(LOG_TAG, " Access Code received : " + (accessCode != null));

                if (this.accessCode != null && this.accessCode.length() > 0) {
                    if (props != null) {
                        props.put("userName", this.fContext
                                .getProperty("device_mdn"));
                        props.put("PIN", this.accessCode);
                        props.put("AUTH_DOMAIN_HEADER",
                                "vzw.silent.auth");
                        // getUrl signs with the secretKey taken from the same SMS as the access
                        // code.
                        props.put("updateURL", this.getUrl());
                    }
                } else {
                    anEvent.setStatus(3);
                    throw new SyncplatformServiceException(
                            ErrorCodes.SAM_AUTH_CREDENTIALS_REQUIRED);
                }
                break;
            }
            case 2: { // LTE SSO
                log.logDebug(LOG_TAG,
                        " In Token Handler, CONNECTION_LTE ");
                try {
                    this.getSSOToken();
                    log.logDebug(LOG_TAG, " In Token Handler, SSO Token retrieved");

                } catch (SyncplatformServiceException e) {
                    // Errors with codes 35 or 34 are swallowed so that the empty-token fallback
                    // below runs. Any other SyncplatformServiceException propagates to the caller.
                    if (e.getErrorCode() != 35 && e.getErrorCode() != 34) {
                        throw e;
                    }
                } catch (Exception e) {
                    // Exceptions that are not SyncplatformServiceException are also swallowed. The
                    // path then relies on the token check below.
                    e.printStackTrace();
                    // ignore other exceptions, try 3G if there is no token

                }
                if (token == null || token.length() <= 0) {
                    //1. Remove username/pin if entered earlier.
                    if(props != null && props.containsKey("PIN")) {
                        // The "PIN" property is removed because getPIN treats an existing "PIN" as
                        // the access code. Leaving a stale value would skip the SMS flow.
                        props.remove("PIN");
                    }

                    //2. proceed with 3G authentication
                    doActionBasedOnConnectionType(anEvent, 3);
                    // return rather than break, because the nested case-3 call has already run
                    // getTokens and handled its errors.
                    return;
                }

                if (props != null) {
                    props.put("userName", this.fContext
                            .getProperty("device_mdn"));
                    // For the SSO path, the Base64 SSO token is sent in the "PIN" property.
                    props.put("PIN", token);
                    props.put("AUTH_DOMAIN_HEADER",
                            "vzw.devices.sso.domain");
                }
                break;
            }
            default:
                //Invalid Case
                break;

        }

        // getTokens throws the server's result code. Only path 2 maps that code to a fallback; the
        // other paths rethrow it unchanged.
        try {
            this.getTokens(anEvent);
        } catch (SyncplatformServiceException spe) {
            //Handle error.
            if (aConnectionType != 2) {
                log.logDebug(LOG_TAG,
                        "Exception Code is : %d", spe.getErrorCode());
                throw spe;
            } else {
                // For example, code 10019 on the first attempt deletes the provider's token and
                // runs path 2 again with retry set to 1.
                doActionBasedOnError(spe.getErrorCode(), anEvent);
            }
        }
    }

    //Check if the media manager application is installed as a system app.
    private boolean appInSystemSpace() {
        // Returns false unless the fixed package is installed with FLAG_SYSTEM set. A missing
        // package is caught and also yields false.
        boolean isAppPersistent = false;
        try {
            if (this.fAndroidContext != null && this.fAndroidContext.getPackageManager() != null) {
                ApplicationInfo ai = this.fAndroidContext.getPackageManager().getApplicationInfo("com.vcast.mediamanager",
                        PackageManager.GET_META_DATA);

                if(ai != null && (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    log.logDebug(LOG_TAG, "Application Is System App ");
                    isAppPersistent = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isAppPersistent;
    }


    /**
     * Maps server result codes from the SSO path to a next step. Two codes end the request with
     * fixed error codes. 10018, 10019, 10021 and 10023 retry SSO through retrySSO. 10017 and every
     * unlisted code go straight to the SMS path.
     */
    private void doActionBasedOnError(final int errCode,
                                      final Event anEvent) throws SyncplatformServiceException {
        log.logDebug(LOG_TAG, " In doActionBasedOnError %d", errCode);

        switch (errCode) {

            case 10017:
                try3GAuth(anEvent);
                break;

            case 10018:
                //Check if we tried 1 min wait before trying 3G
                if(retry <= 0) {
                    //1 minute wait
                    try {
                        // This blocks the calling thread for 60,000 ms. An interrupt only cuts the
                        // sleep short, and retrySSO still runs.
                        Thread.sleep(60 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                retrySSO(false, anEvent);
                break;

            case 10021:
            case 10023:
                retrySSO(false, anEvent);
                break;


            case 10020:
                throw new SyncplatformServiceException(ErrorCodes.INVALID_SUBSCRIBER);

            // Unlike the other retry codes, this one passes true, so retrySSO deletes the
            // provider's stored token first.
            case 10019:
                //Invalidate the SSO token before retrying
                retrySSO(true, anEvent);
                break;

            case 10022:
                throw new SyncplatformServiceException(ErrorCodes.USER_SUSPENDED);

            default:
                //Proceed with 3G User Auth
                try3GAuth(anEvent);
                break;
        }
    }


    /**
     * The first call per event, with retry at 0, increments retry and reruns path 2. Any later
     * call goes to the SMS path, so path 2 repeats at most once. For example, a first error sets
     * retry 0→1 and runs path 2; a second error finds retry 1 and calls try3GAuth.
     */
    private void retrySSO(boolean isR2Flow, Event anEvent) throws SyncplatformServiceException {

        if(retry <=0) {
            retry++;

            if(isR2Flow) {
                //Delete Token from SSO Engine.
                log.logDebug(LOG_TAG, "Invalidating SSO Token");
                // This asks the login client's provider to delete its stored token before path 2
                // queries for one again.
                this.fAndroidContext.getContentResolver().delete(Uri.parse("content://com.verizon.loginclient/token"), null, null);
            }
            doActionBasedOnConnectionType(anEvent, 2);
        }
        else
        {
            //Proceed with 3G User Auth
            try3GAuth(anEvent);
        }

    }

    /**
     * Removing "PIN" first makes getPIN run the SMS flow instead of reusing the value that just
     * failed as the access code.
     */
    private void try3GAuth(Event anEvent) throws SyncplatformServiceException {
        // 1. Invalidate previous Access code.

        if(anEvent.getProperties() != null && anEvent.getProperties().containsKey("PIN")) {
            anEvent.getProperties().remove("PIN");
        }

        // 2. Proceed with 3G User Auth
        doActionBasedOnConnectionType(anEvent, 3);
    }


    /**
     * Builds the "updateURL" query string. The signature is HMAC-SHA1 over mdn + accessCode +
     * timestamp, keyed by secretKey, and the same timestamp appears in the URL.
     */
    private String getUrl() {

        long timeStamp = System.currentTimeMillis();

        String url = null;
        String urlParams = null;

        log.logDebug(LOG_TAG, "3G MDN is : %s" + this.fContext.getProperty("device_mdn"));

        // For example, mdn "555", access code "42" and timestamp 1000 produce the signed input
        // "555421000" and the URL "?timestamp=1000&signature=" followed by the encoded HMAC.
        urlParams = this.fContext.getProperty("device_mdn")
                + this.accessCode + timeStamp;

        url = "?timestamp=" + timeStamp + "&signature="
                + TokenHandler.hmacSha1(urlParams, this.secretKey);

        return url;
    }


    /**
     * Runs WSG operation 1 on the event. A null result carrying a "resultCode" becomes a thrown
     * SyncplatformServiceException with that code, which is what doActionBasedOnError receives. A
     * null result without a resultCode returns silently. A non-null result is stored and passed
     * on.
     */
    private void getTokens(Event anEvent)
            throws SyncplatformServiceException {

        Tokens tokens = (Tokens) this.runWsgOperationForResult(anEvent, 1);

        if (tokens == null) {
            if (anEvent.getResult().getProperties() != null) {
                if (anEvent.getResult().getProperties().containsKey("resultCode")) {
                    //save the retry-after time locally.
                    if (anEvent.getResult().getProperties().containsKey("RETRY_AFTER_TIME")) {
                        // This writes the cool-off time that handleEventInternal checks on the
                        // next event.
                        Object retryAfterTime = anEvent.getResult().getProperties().get("RETRY_AFTER_TIME");
                        SharedPreferences prefs = this.fAndroidContext.getSharedPreferences(
                                "ch_prefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong("Retry-After", this.getRetryAfterTime(retryAfterTime));
                        editor.commit();
                    }
                    log.logDebug(LOG_TAG, " Result Code : " + anEvent.getResult().getProperty("resultCode"));
                    // The result's "resultCode" must be an Integer for this cast.
                    throw new SyncplatformServiceException(((Integer)anEvent.getResult().getProperty("resultCode")).intValue());

                }
            }
        } else {
            log.logDebug(LOG_TAG, " Result Properties are : token handler " + tokens);


            // Attaching the credentials to the Tokens object lets updateSessionWithTokens save
            // them under the account name.
            if (anEvent.getProperties().containsKey("loginUsername") && anEvent.getProperties().containsKey("loginPassword")) {
                tokens.setLoginUsername((String) anEvent.getProperty("loginUsername"));
                tokens.setLoginPassword((String) anEvent.getProperty("loginPassword"));
            }

            log.logDebug(LOG_TAG, "Updating tokens..... token handler ");
            this.updateSessionWithTokens(tokens,
                    (String) anEvent.getProperty("accountName"), anEvent);

            // For these two status codes, only the code is recorded in the result properties.
            // tokenResultObj is not set, and no endpoint-update event is sent.
            if (tokens.getStatus().getCode() == 4548 || tokens.getStatus().getCode() == 4546) {
                anEvent.getResult().getProperties().put("dvAccountStatusCode", tokens.getStatus().getCode());
            } else {
                // Downstream handlers read the tokens from the event properties under
                // "tokenResultObj". The endpoint-update event reuses this same properties table.
                anEvent.getProperties().put("tokenResultObj", tokens);
                if ((anEvent.getProperties() != null && anEvent.getProperties().containsKey("ACTION_WSG_UPDATE_ENDPOINTS"))) {
                    final Event gotEndPoints = new Event("sp/action/wsg/updateEndpoints", null, anEvent.getProperties(), anEvent.getSource());
                    this.fContext.sendEvent(gotEndPoints);
                }
            }
            // The event's own status is copied from the WSG result so that callers see the
            // operation's outcome.
            anEvent.setStatus(anEvent.getResult().getStatus());
            anEvent.setResult(anEvent.getResult());

        }
    }

    /**
     * Converts a Retry-After value to an absolute time in milliseconds. A Date gives its epoch
     * time. A String is read as seconds from now, so "120" at time 5,000 gives 125,000. A null or
     * unparsable string gives 0, which the cool-off check treats as already expired.
     */
    private long getRetryAfterTime(Object obj) {
        long retryTime = 0;
        if (obj instanceof Date) {
            retryTime = ((Date) obj).getTime();
        } else {
            String retryAfter = (String) obj;
            if (retryAfter != null) {
                long currentTime = System.currentTimeMillis();
                try {
                    int secondsInt = Integer.parseInt(retryAfter);
                    retryTime = currentTime + (secondsInt * 1000);
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }
        }
        return retryTime;
    }

    /**
     * Writes each non-null token both to "ch_prefs" and through writeIntoAccountsPrefs under the
     * account name. The user ID replaces accountName when it is longer than one character. All
     * "ch_prefs" changes are committed together.
     */
    private void updateSessionWithTokens(Tokens tokens, String accountName, Event anEvent) {
        if (tokens != null) {
            // getUserId() must be non-null here. A single-character ID keeps the accountName from
            // the event.
            if (tokens.getUserId().length() > 1) {
                accountName = tokens.getUserId();
            }
            // When the event carries "newMdn", the stored phone number is left unchanged.
            if (!anEvent.getProperties().containsKey("newMdn")) {
                this.sessionPrefs.putString("phoneNumber",
                        accountName);
            }
            SharedPreferences prefs = this.fAndroidContext.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            if (tokens.getNabToken() != null) {
                editor.putString("nab_token", tokens.getNabToken());
                this.writeIntoAccountsPrefs("nabToken",
                        tokens.getNabToken(), accountName);
            }

            if (tokens.getDvToken() != null) {
                editor.putString("sl_token", tokens.getDvToken());
                this.writeIntoAccountsPrefs("dvToken",
                        tokens.getDvToken(), accountName);
            }

            if (tokens.getRefreshToken() != null) {
                editor.putString("refresh_token", tokens.getRefreshToken());
                this.writeIntoAccountsPrefs("refreshToken",
                        tokens.getRefreshToken(), accountName);
            }

            if (tokens.getLocationUri() != null) {
                // The old "location.uri" is saved as "prev_location.uri" before being overwritten.
                // It is null if it was never set.
                editor.putString("prev_location.uri",
                        prefs.getString("location.uri", null));
                editor.putString("location.uri", tokens.getLocationUri());
            }

            editor.commit();
        }

        // Credentials are stored only when both were copied in by getTokens.
        if (tokens != null && tokens.getLoginUsername() != null && tokens.getLoginPassword() != null) {
            this.writeIntoAccountsPrefs("loginUsername",
                    tokens.getLoginUsername(), accountName);
            this.writeIntoAccountsPrefs("loginPassword",
                    tokens.getLoginPassword(), accountName);
        }
    }

    /**
     * Only checks whether an active network exists. getConnectionType uses it, and so does
     * NetworkChangeReceiver to decide whether to wake the waiters.
     */
    final boolean isNetworkAvailable() {
        ConnectivityManager cMgr = (ConnectivityManager) this.fAndroidContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cMgr.getActiveNetworkInfo() != null);
    }

    /**
     * Returns only 0, 2 or 3, never 1. Type 2 needs both a network and the "device_sso_client"
     * property equal to exactly "true"; with a network but no SSO client the result is 3.
     */
    private int getConnectionType() {
        int type = 0;
        boolean isSSOClientInstalled = this.fContext.getProperty(
                "device_sso_client").equals("true");
        boolean isNetworkAvailable = this.isNetworkAvailable();
        //If I am tapping (Req from HH) and No Network, wait for Network to come up and then proceed.
        if(this.requestFromHH && !isNetworkAvailable) {
            // Availability is read again because the wait can also end by timeout, by an interrupt
            // or by an unrelated notify on waitObj.
            this.waitForNetwork();
            isNetworkAvailable = this.isNetworkAvailable();
        }

        if (isNetworkAvailable) {
            if (isSSOClientInstalled) {
                log.logDebug(LOG_TAG, " In Token Handler, getConnectionType() : LTE");
                type = 2;
            } else {
                log.logDebug(LOG_TAG, " In Token Handler, getConnectionType() : 3G");
                type = 3;
            }
        } else {
            log.logDebug(LOG_TAG, " In Token Handler, getConnectionType() : No Network");
        }
        return type;
    }

    /**
     * Registers a connectivity receiver and blocks on waitObj for at most 150,000 ms. The wait
     * ends on any notify on waitObj, not only the network one. The finally block unregisters the
     * receiver on every exit.
     */
    private void waitForNetwork() {
        log.logDebug(LOG_TAG, "Start Waiting for Network... ");
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastReceiver networkChangeReceiver = new NetworkChangeReceiver();
        this.fAndroidContext.registerReceiver(networkChangeReceiver, filter);
        try {

            synchronized (this.waitObj) {
                // The receiver runs on another thread and notifies waitObj, which ends this wait
                // early.
                this.waitObj.wait(150 * 1000);//Wait for 2:30 mins for Network
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            log.logDebug(LOG_TAG, "Unregister Receiver for Network Wait... ");
            this.fAndroidContext.unregisterReceiver(networkChangeReceiver);
        }

    }


    public void getSSOToken() throws SyncplatformServiceException {


        // When this property is set, its value becomes the token directly, with no provider lookup
        // and no Base64 encoding.
        String emulate = this.fContext.getProperty("f1.emulate.sso_token");

        if (emulate != null) {
            this.token = emulate;
        } else {

            // first check for the login client provider.
            PackageManager packageManager = this.fAndroidContext
                    .getPackageManager();
            ProviderInfo providerInfo = null;
            if (packageManager != null) {
                providerInfo = packageManager.resolveContentProvider(
                        "com.verizon.loginclient", 0);
            }
            String domain = null;
            if (providerInfo == null) {
                throw new SyncplatformServiceException(
                        ErrorCodes.SSO_CLIENT_NOT_INSTALLED);
            }
            // The provider's package must be one of two fixed names. Any other package throws
            // SSO_TOKEN_EXCEPTION without a query.
            domain = providerInfo.packageName;
            if (domain == null) {
                throw new SyncplatformServiceException(
                        ErrorCodes.SSO_CLIENT_NOT_INSTALLED);
            } else if (domain.equals("com.motricity.verizon.ssodownloadable")
                    || domain.equals("com.motricity.verizon.ssoengine")) {
                // The counter is reset here so that each getSSOToken call gets a fresh query
                // budget in getToken.
                tokenQueryCnt = 0;
                this.getToken();
                if (this.token == null) {
                    throw new SyncplatformServiceException(
                            ErrorCodes.SSO_TOKEN_EXCEPTION);
                }
            } else {
                throw new SyncplatformServiceException(
                        ErrorCodes.SSO_TOKEN_EXCEPTION);
            }
        }

    }

    /**
     * Recursive. Each call counts itself and returns quietly once over the cap, leaving token as
     * it was. Any failure, including an empty cursor, is rethrown as SSO_TOKEN_EXCEPTION by the
     * catch below.
     */
    public void getToken() throws SyncplatformServiceException {
        ++tokenQueryCnt;

        //This is not needed every time. Check if already exists, unregister else continue
        if(observer != null) {
            // During recursion, this removes the observer still registered by the enclosing call
            // before this call may register its own.
            this.fAndroidContext.getContentResolver().unregisterContentObserver(observer);
        }

        // This cap bounds the recursion. Without HHUX, at most two queries run per getSSOToken.
        int retryCount = 2;
        if (requestFromHH) {
            retryCount = 4;
        } else {
            retryCount = 2;
        }

        if (tokenQueryCnt > retryCount) {
            return;
        }
        final Uri contentUri = Uri.parse("content://com.verizon.loginclient/token/silent");

        //Ask the SSO Engine to establish a token.
        this.fAndroidContext.sendBroadcast(new Intent("com.motricity.verizon.ssoengine.Establish_Token"));

        Cursor cursor = null;
        try {
            cursor = this.fAndroidContext.getContentResolver().query(
                    contentUri, null, null, null, null);
            // An empty cursor throws here, but the catch below turns it into SSO_TOKEN_EXCEPTION.
            if (cursor == null || !cursor.moveToFirst()) {
                throw new SyncplatformServiceException(
                        ErrorCodes.SSO_CLIENT_NOT_INSTALLED);
            }
            // If the "token" column is absent, getColumnIndex returns -1, getString fails, and the
            // catch reports SSO_TOKEN_EXCEPTION.
            this.token = cursor.getString(cursor.getColumnIndex("token"));
            log.logDebug(LOG_TAG, "got token...");


            if (this.token == null) {

                // The observer is created with a null Handler and signals through tokenAvailable
                // and waitObj.
                this.observer = new TokenHandlerObserver(null);
                log.logDebug(LOG_TAG, "Registering Content Observer...");

                this.fAndroidContext.getContentResolver().registerContentObserver(contentUri, false, this.observer);

                // The loop polls in 5-second waits: 12 × 5 s = 60 s normally, or 30 × 5 s = 150 s
                // for HHUX.
                int TIMEOUT = 5 * 1000; //5 Secs
                int maxRetr = 12;
                if (requestFromHH) {
                    maxRetr = 30; //30 * 5sec = 150sec
                } else {
                    maxRetr = 12;
                }
                int retryCnt = 1;
                while (retryCnt <= maxRetr) {
                    //Wait for 5 sec, check if token is available every 5 sec.
                    try {
                        synchronized (this.waitObj) {
                            this.waitObj.wait(TIMEOUT);
                        }
                    } catch (InterruptedException iee) {
                        iee.printStackTrace();
                    }
                    // The flag is checked after every wake-up, whether the wait ended by the
                    // observer, by timeout or by another notify on waitObj.
                    if (tokenAvailable) {
                        this.getToken();
                        // The static flag is cleared only after the nested query returns, so it
                        // cannot trigger a second re-query.
                        tokenAvailable = false;
                        break;
                    } else {
                        retryCnt++;
                    }
                    log.logDebug(LOG_TAG,"ContentObserver waiting, retry Count change is :: " + retryCnt );
                }
                log.logDebug(LOG_TAG,"ContentObserver waiting, tokenQueryCnt is :: " + tokenQueryCnt );
                // For HHUX requests, a full timeout with query budget left triggers one more query
                // before giving up.
                if(requestFromHH && retryCnt > maxRetr && tokenQueryCnt <= retryCount) {
                    //Try getting token once more.
                    this.getToken();
                }
            } else {
                // Found tokens are Base64-encoded from the platform default charset bytes before
                // use as the "PIN" property.
                this.token = new String(Base64.encode(this.token.getBytes()));
            }
        } catch (final Exception e) {
            // Every exception in this block, including the provider's, is reported only as
            // SSO_TOKEN_EXCEPTION.
            e.printStackTrace();
            throw new SyncplatformServiceException(
                    ErrorCodes.SSO_TOKEN_EXCEPTION);
        } finally {
            // Closing here runs on success, on the early return and on failure.
            if (cursor != null) {
                cursor.close();
            }
            // Clearing the field ensures that no observer outlives the call, so later observer
            // notifications stop reaching waitObj.
            if (this.observer != null) {
                this.fAndroidContext.getContentResolver().unregisterContentObserver(this.observer);
                this.observer = null;
            }
        }

    }

    /**
     * Produces accessCode and secretKey. If the event already has "PIN", that value is used and no
     * SMS is awaited. Otherwise it registers SMSReceiver, runs WSG operation 8 and waits on
     * waitObj for the receiver to fill the fields.
     */
    private void getPIN(final Event anEvent) {
        log.logDebug(LOG_TAG,
                " In Token Handler, getPIN()");
        // Clearing both fields first means a result only counts if it came from this call.
        this.accessCode = null;
        this.secretKey = null;
        boolean exists = (anEvent.getProperties() != null && anEvent
                .getProperties().containsKey("PIN"));
        // accountName from the event is preferred. Otherwise the context's "phoneNumber" property
        // is used.
        String mdn = (anEvent.getProperties() != null && anEvent
                .getProperties().containsKey("accountName")) ? (String) anEvent
                .getProperty("accountName") : this.fContext
                .getProperty("phoneNumber");

        if (!exists)
        {
            log.logDebug(LOG_TAG, "Registering SMSReceiver");
            IntentFilter filter = new IntentFilter(
                    "sncr.intent.action.DIRECTED_SMS_RECEIVED");
            SMSReceiver mReceiver = new SMSReceiver();
            // only this app, or a sender holding its signature permission, reaches it
            if (Build.VERSION.SDK_INT >= 26) {
                this.fAndroidContext.registerReceiver(mReceiver, filter, Permissions.RECEIVE_NOTIFICATIONS, null,
                        Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.fAndroidContext.registerReceiver(mReceiver, filter, Permissions.RECEIVE_NOTIFICATIONS, null);
            }


            Hashtable<String, Object> props = anEvent.getProperties();

            if (props != null) {
                // The event's accountName is overwritten with the chosen MDN, and the auth domain
                // is switched for operation 8.
                props.put("accountName",
                        mdn);
                props.put("AUTH_DOMAIN_HEADER",
                        "mb.domain");
            }


            // The receiver is registered before this call so that an SMS arriving quickly is not
            // missed.
            this.runWsgOperationForResult(anEvent,
                    8);

            // With a retry count of 1, the loop waits once for 15,000 ms (1 × 15 × 1000). It then
            // repeats operation 8 only if no access code has arrived.
            int retryCount = 1;
            for (int count = 1; count <= retryCount; count++) {
                try {

                    synchronized (this.waitObj) {
                        this.waitObj.wait(count
                                * 15 * 1000);
                    }
                    if (this.accessCode == null
                            || this.accessCode.length() == 0) {
                        log.logDebug(LOG_TAG,
                                "SSO SMS Retry Count is " + count);
                        this.runWsgOperationForResult(anEvent,
                                8);
                    } else {
                        break;
                    }
                } catch (InterruptedException iee) {
                    iee.printStackTrace();
                }
            }


            //Wait 15 additional seconds for SMS to come up,
            //if fails we will redirect the user to full SAM flow.
            try {
                // A further wait of up to 15 seconds runs after the loop, so the SMS flow takes
                // about 30 seconds when no code comes.
                synchronized (this.waitObj) {
                    this.waitObj.wait(15000L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            log.logDebug(LOG_TAG, "Access Code received in Token Handler : " + (this.accessCode != null));
            //Unregister receiver.
            this.fAndroidContext.unregisterReceiver(mReceiver);

        } else {
            // The caller-supplied "PIN" becomes the access code. secretKey stays null on this
            // path.
            this.accessCode = (String) anEvent.getProperty("PIN");
        }
    }


    /**
     * Extracts the access code and secret key from a directed SMS, then wakes the thread waiting
     * in getPIN. It runs on the receiver's thread and writes the outer instance's fields directly.
     */
    private class SMSReceiver extends BroadcastReceiver {
        @Override
        @TargetApi(4)
        public void onReceive(final Context context, final Intent intent) {
            SmsMessage[] msgs = null;
            String bodyText = null;

            final Bundle bundle = intent.getExtras();

            if (null != bundle) {
                // A "parameters" extra supplies the body directly. Otherwise the body comes from
                // the PDUs, and when there are several, the last PDU's body is the one kept.
                if (bundle.containsKey("parameters")) {
                    bodyText = bundle.getString("parameters");
                } else {
                    Object[] pdus = null;
                    pdus = (Object[]) bundle.get("pdus");
                    msgs = new SmsMessage[(pdus != null ? pdus.length : 0)];

                    for (int i = 0; i < msgs.length; i++) {
                        if (pdus != null) {
                            msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        }
                        bodyText = msgs[i].getMessageBody();
                    }
                }
            }

            // The body must start with the fixed prefix or contain "CL=PIN". Any other message is
            // ignored and no waiter is woken.
            if (bodyText != null && (bodyText.startsWith("//VZWCH-ADS") || bodyText.contains("CL=PIN"))) {//we want concated url params in starting sms
                // The body is split on ";" and handled in groups of three. For example,
                // "CL=PIN;P=1234;K=xyz" skips "CL=PIN", takes accessCode "1234" from after the
                // first "=" of "P=1234", and takes secretKey "xyz" from "K=xyz".
                StringTokenizer strtoken = new StringTokenizer(bodyText, ";");
                String smsFormat = null;
                while (strtoken.hasMoreTokens()) {
                    smsFormat = strtoken.nextToken();
                    smsFormat = strtoken.nextToken();
                    String accessScode = strtoken.nextToken();
                    // Without an "=" in the token, pos is -1 and substring(0) keeps the whole
                    // token.
                    int pos = smsFormat.indexOf("=");
                    accessCode = smsFormat.substring(pos + 1);
                    pos = accessScode.indexOf("=");
                    secretKey = accessScode.substring(pos + 1);
                }
                synchronized (waitObj) {
                    // notify wakes one thread waiting on waitObj, which ends getPIN's current
                    // timed wait early.
                    waitObj.notify();
                }
            }
        }
    }


    /**
     * On each connectivity broadcast, it wakes every waiter on waitObj only when an active network
     * exists, which ends waitForNetwork's wait.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (isNetworkAvailable()) {
                synchronized (waitObj) {
                    waitObj.notifyAll();
                }
            }
        }

    }


    /**
     * Watches the provider's silent-token URI while getToken polls. It sets the static flag and
     * wakes waiters on waitObj.
     */
    private class TokenHandlerObserver extends ContentObserver {

        public TokenHandlerObserver(final Handler handler) {
            super(handler);
        }


        // Implement the onChange(boolean) method to delegate the change
        // notification to
        // the onChange(boolean, Uri) method to ensure correct operation on older
        // versions
        // of the framework that did not have the onChange(boolean, Uri) method.
        @Override
        public void onChange(final boolean selfChange) {
            this.onChange(selfChange, null);
        }

        // Implement the onChange(boolean, Uri) method to take advantage of the
        // new Uri argument.
        @Override
        public void onChange(final boolean selfChange, final Uri uri) {
            // Changes are ignored unless tokenQueryCnt is 1, so only the first query's polling
            // loop can be cut short.
            if(tokenQueryCnt == 1) {
                TokenHandler.tokenAvailable = true;
                synchronized (TokenHandler.this.waitObj) {
                    log.logDebug(LOG_TAG,
                            "ChangeObserver notification WAITOBJ NOTIFYING...");
                    TokenHandler.this.waitObj.notifyAll();
                }
            }
        }
    }


    /**
     * Signs value with key using HMAC-SHA1. Both strings are encoded with the platform default
     * charset, and the 20-byte MAC is Base64-encoded and then URL-encoded for a query string. Any
     * failure, including a null value or key, is rethrown as a RuntimeException.
     */
    public static String hmacSha1(String value, String key) {
        try {
            // Get an hmac_sha1 key from the raw key bytes
            byte[] keyBytes = key.getBytes();
            // The raw key bytes are used as given, with no derivation step.
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");

            // Get an hmac_sha1 Mac instance and initialize with the signing key
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);

            // Compute the hmac on input data bytes
            byte[] rawHmac = mac.doFinal(value.getBytes());
            // 20 MAC bytes Base64-encode to 28 characters, ending in a single "=" pad.
            rawHmac = org.bouncycastle.util.encoders.Base64.encode(rawHmac);
            // URL encoding turns "=", "+" and "/" into "%3D", "%2B" and "%2F" so the signature
            // survives as a query parameter.
            return URLEncoder.encode(new String(rawHmac), "UTF-8");

        } catch (Exception e) {
            // The checked exceptions from Mac and URLEncoder are wrapped unchecked, so callers
            // such as getUrl declare nothing.
            throw new RuntimeException(e);
        }

    }
}
