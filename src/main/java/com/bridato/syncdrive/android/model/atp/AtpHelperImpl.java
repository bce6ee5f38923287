package com.bridato.syncdrive.android.model.atp;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.DebugProperties;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.minonia.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * The carrier login (ATP) against the carrier's login server, which the "atp.url" setting names.
 * A login posts the user name and password (or an SSO token) to "login" and keeps the cloud user
 * and token that the server answers. The server may instead send the user to the tariffs (303 with
 * the location), refuse the credentials (401), the account (403), a read-only or terminated
 * account (410), or answer another error code. A registration posts the number, the PIN or secure
 * token, e-mail and password to "register".
 */
public class AtpHelperImpl implements AtpHelper {

    static final String TAG = "AtpHelperImpl";

    private final Log log;
    private final DebugProperties debugProperties;
    private final AuthenticationStorage authenticationStorage;

    @Inject
    public AtpHelperImpl(Log log, DebugProperties debugProperties, AuthenticationStorage authenticationStorage) {
        this.log = log;
        this.debugProperties = debugProperties;
        this.authenticationStorage = authenticationStorage;
    }

    @Override
    public void login(String userName, String password, String opco) throws ModelException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("userName", userName);
        form.put("password", password);
        form.put("carrierId", opco);
        login(form);
    }

    @Override
    public void loginWithSsoToken(String ssoAuthToken) throws ModelException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("ssoToken", ssoAuthToken);
        login(form);
    }

    private void login(Map<String, String> form) throws ModelException {
        log.d(TAG, "login");
        HttpURLConnection connection = post("login", form);
        try {
            int status = connection.getResponseCode();
            switch (status) {
                case HttpURLConnection.HTTP_OK:
                    JSONObject body = new JSONObject(read(connection.getInputStream()));
                    authenticationStorage.setDvUserUid(body.getString("userUid"));
                    authenticationStorage.setShortLivedToken(body.getString("accessToken"));
                    authenticationStorage.setAccessToken(body.getString("accessToken"));
                    return;
                case HttpURLConnection.HTTP_SEE_OTHER:
                    throw new AtpExceptions.AtpLoginRedirectToTariffsException(connection.getHeaderField("Location"));
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    throw new AtpExceptions.AtpLoginFailedException("The credentials were refused");
                case HttpURLConnection.HTTP_FORBIDDEN:
                    throw new AtpExceptions.AtpLoginUnauthorizedException("The account may not use the service");
                case HttpURLConnection.HTTP_GONE:
                    throw new AtpExceptions.AtpAccountReadOnlyTerminated("The account is read-only or terminated");
                default:
                    throw new ModelException(status, "The login server answered " + status);
            }
        } catch (IOException e) {
            throw new ModelException(e.toString(), e.getMessage(), e);
        } catch (JSONException e) {
            throw new ModelException("err_io", e.getMessage(), e);
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public AtpVerifyAndRegisterDetails.VerifyAndRegReturnData verifyAndRegister(int carrierId, String secureToken,
            String email, String msisdn, String password) throws ModelException {
        log.d(TAG, "verifyAndRegister(%s)", msisdn);
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("carrierId", String.valueOf(carrierId));
        form.put("secureToken", secureToken);
        form.put("email", email);
        form.put("msisdn", msisdn);
        form.put("password", password);
        HttpURLConnection connection = post("register", form);
        try {
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            JSONObject body = new JSONObject(in == null ? "{}" : read(in));
            if (status == HttpURLConnection.HTTP_OK) {
                AtpVerifyAndRegisterDetails.VerifyAndRegReturnData data =
                        new AtpVerifyAndRegisterDetails.VerifyAndRegReturnData(body.optString("ssoAuthToken", null),
                                body.optString("userName", null), body.optString("verificationMethod", null));
                data.verificationTarget = body.optString("verificationTarget", null);
                return data;
            }
            if (status == HttpURLConnection.HTTP_CONFLICT) {
                throw new AtpExceptions.AtpExistingAccountException(body.optString("code"));
            }
            if (status == HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new AtpVerifyAndRegisterDetails.AtpVerifyAndRegisterDetailsException(body.optInt("reasons"),
                        "The registration was refused");
            }
            throw new ModelException(status, "The login server answered " + status);
        } catch (IOException e) {
            throw new ModelException(e.toString(), e.getMessage(), e);
        } catch (JSONException e) {
            throw new ModelException("err_io", e.getMessage(), e);
        } finally {
            connection.disconnect();
        }
    }

    /** Posts the form (empty values left out) to the path on the login server; redirects are not followed. */
    private HttpURLConnection post(String path, Map<String, String> form) throws ModelException {
        String base = debugProperties.getString("atp.url");
        if (base == null) {
            throw new ModelException("err_io", "No carrier login server is set (atp.url)");
        }
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : form.entrySet()) {
                if (e.getValue() != null && e.getValue().length() > 0) {
                    body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                            .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(new URL(base), path).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            return connection;
        } catch (IOException e) {
            throw new ModelException(e.toString(), e.getMessage(), e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
