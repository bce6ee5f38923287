package com.bridato.syncdrive.android.model.auth;

import android.content.Context;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.atp.NabAtpHelper;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * The user's session with the cloud store: its token and user id, renewed through the contacts
 * service's tokens (NabAtpHelper) when it is missing or known to be expired.
 */
@Singleton
public class AuthenticationManager {

    static final String TAG = "AuthenticationManager";

    private final Context context;
    private final Log log;
    private final AuthenticationStorage authenticationStorage;
    private final Provider<NabAtpHelper> atpHelperProvider;

    @Inject
    public AuthenticationManager(Context context, Log log, AuthenticationStorage authenticationStorage,
            Provider<NabAtpHelper> atpHelperProvider) {
        this.context = context;
        this.log = log;
        this.authenticationStorage = authenticationStorage;
        this.atpHelperProvider = atpHelperProvider;
    }

    /** Returns a valid token, logging in again for a new one when needed; null when there is none. */
    public synchronized String authenticate() throws ModelException {
        if (isTokenValid()) {
            return authenticationStorage.getAccessToken();
        }
        log.d(TAG, "authenticate: renewing the token");
        atpHelperProvider.get().login(authenticationStorage.getUserName(), null, null);
        String token = authenticationStorage.getAccessToken();
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        authenticationStorage.setAuthenticated(true);
        return token;
    }

    private boolean isTokenValid() {
        String token = authenticationStorage.getAccessToken();
        return !TextUtils.isEmpty(token) && !authenticationStorage.isAccessTokenExpired(token);
    }

    /** Makes sure the token is valid before a request. */
    public void validateAuthToken() throws ModelException {
        if (!isTokenValid() && authenticate() == null) {
            throw new ModelException(401, "Not authenticated");
        }
    }

    public String getAuthToken() {
        return authenticationStorage.getAccessToken();
    }

    public String getUserUid() {
        return authenticationStorage.getDvUserUid();
    }

    /** Ends the session: the tokens go and the user counts as logged out. */
    public void logout() throws ModelException {
        reset();
        authenticationStorage.setProvisioned(false);
        context.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE).edit().remove("lcid").remove("sl_token")
                .remove("refresh_token").commit();
    }

    /** Forgets the session's tokens. */
    public void reset() throws ModelException {
        authenticationStorage.clearTokens();
        authenticationStorage.setAuthenticated(false);
    }
}
