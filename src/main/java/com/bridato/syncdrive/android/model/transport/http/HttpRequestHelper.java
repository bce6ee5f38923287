package com.bridato.syncdrive.android.model.transport.http;

import com.bridato.lcc.LCCException;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.minonia.util.Log;

import javax.inject.Inject;

/**
 * What a failed service call means for the session: a token the service refused (401, 403) is
 * marked expired, so that the next validation logs in again for a new one.
 */
public class HttpRequestHelper {

    private static final String TAG = "HttpRequestHelper";

    private final AuthenticationStorage authenticationStorage;
    private final Log log;

    @Inject
    public HttpRequestHelper(AuthenticationStorage authenticationStorage, Log log) {
        this.authenticationStorage = authenticationStorage;
        this.log = log;
    }

    public void handleException(LCCException exception, String token, boolean expireToken) {
        int status = exception.getStatusCode();
        log.debug(TAG, "handleException(%d)", status);
        if (expireToken && token != null && (status == 401 || status == 403)) {
            authenticationStorage.addExpiredAccessToken(token);
        }
    }
}
