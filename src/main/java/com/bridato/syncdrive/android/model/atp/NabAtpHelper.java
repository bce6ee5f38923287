package com.bridato.syncdrive.android.model.atp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torsavio.android.sync.rpc.OperationResult;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.SyncManagerClientHelper;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.minonia.util.Log;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The login of the contacts app: the contacts service hands out the tokens (getAppTokens keeps
 * "lcid", "sl_token" and "refresh_token" in ch_prefs) and this helper takes them over as the
 * credentials of the cloud session. There is no carrier registration here.
 */
@Singleton
public class NabAtpHelper implements AtpHelper {

    static final String TAG = "NabAtpHelper";

    private final Context context;
    private final Log log;
    private final AuthenticationStorage authenticationStorage;

    @Inject
    public NabAtpHelper(Context context, Log log, AuthenticationStorage authenticationStorage) {
        this.context = context;
        this.log = log;
        this.authenticationStorage = authenticationStorage;
    }

    /** Takes over the tokens of the contacts service as the cloud credentials. */
    public void updateCredentials(String lcid, String shortLivedToken, String refreshToken) {
        log.d(TAG, "updateCredentials");
        authenticationStorage.setDvUserUid(lcid);
        authenticationStorage.setShortLivedToken(shortLivedToken);
        authenticationStorage.setAccessToken(shortLivedToken);
        if (refreshToken != null) {
            authenticationStorage.setContextToken(refreshToken);
        }
    }

    /** Asks the contacts service for tokens for the user and takes them over. */
    @Override
    public void login(String userName, String password, String opco) throws ModelException {
        Map<String, Object> params = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(userName)) {
            params.put("userName", userName);
        }
        if (!TextUtils.isEmpty(password)) {
            params.put("password", password);
        }
        fetchTokens(params);
    }

    @Override
    public void loginWithSsoToken(String ssoAuthToken) throws ModelException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ssoToken", ssoAuthToken);
        fetchTokens(params);
    }

    private void fetchTokens(Map<String, Object> params) throws ModelException {
        SyncManagerClientHelper helper = new SyncManagerClientHelper(context);
        try {
            OperationResult result = helper.getSyncManager().getAppTokens(params, null);
            if (result == null || result.getCode() != 0) {
                throw new AtpExceptions.AtpLoginFailedException("No tokens from the contacts service");
            }
        } catch (NabException e) {
            if (e.getErrorCode() == 37) {
                throw new AtpExceptions.AtpLoginUnauthorizedException(e.getMessage());
            }
            throw new AtpExceptions.AtpLoginFailedException(e.getMessage());
        } finally {
            helper.unbindSyncManager();
        }
        SharedPreferences prefs = context.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
        String lcid = prefs.getString("lcid", null);
        String slToken = prefs.getString("sl_token", null);
        if (TextUtils.isEmpty(lcid) || TextUtils.isEmpty(slToken)) {
            throw new AtpExceptions.AtpLoginFailedException("The contacts service gave no tokens");
        }
        updateCredentials(lcid, slToken, prefs.getString("refresh_token", null));
    }

    /** Registration runs in the contacts service's own sign-up flow, not here. */
    @Override
    public AtpVerifyAndRegisterDetails.VerifyAndRegReturnData verifyAndRegister(int carrierId, String secureToken,
            String email, String msisdn, String password) throws ModelException {
        throw new ModelException("err_unsupported", "Registration is done through the contacts sign-up");
    }
}
