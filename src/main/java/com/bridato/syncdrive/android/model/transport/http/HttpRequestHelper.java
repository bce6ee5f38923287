package com.bridato.syncdrive.android.model.transport.http;

import com.bridato.lcc.LCCException;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * Common handling of failed cloud requests: a token that the server refused (401/403) is noted as
 * expired, so that the next request gets a new one.
 */
public class HttpRequestHelper {

    static final String TAG = "HttpRequestHelper";

    private final Log log;
    private final AuthenticationStorage authenticationStorage;

    @Inject
    public HttpRequestHelper(Log log, AuthenticationStorage authenticationStorage) {
        this.log = log;
        this.authenticationStorage = authenticationStorage;
    }

    /**
     * @param userToken the token that the failed request carried (null for a share token)
     * @param expireToken whether a refused token is to be noted as expired
     */
    public void handleException(LCCException exception, String userToken, boolean expireToken) {
        int status = exception.getStatusCode();
        log.d(TAG, "request failed with status %d", status);
        if ((status == 401 || status == 403) && expireToken && userToken != null) {
            authenticationStorage.addExpiredAccessToken(userToken);
        }
    }
}
