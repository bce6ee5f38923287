package com.galsavik.mhood.services.api.accounts.authentication;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.galsavik.mhood.services.JioService;
import com.galsavik.mhood.services.JioService$ConnectionListener;
import com.galsavik.mhood.services.api.common.JioException;
import com.galsavik.mhood.services.api.common.JioResponseHandler;

/**
 * Client of the companion's sign-in service. getSsoToken hands a signed-in user's token bundle
 * (KEY_SSO_TOKEN, KEY_LB_COOKIE) to handleResult, or the companion's login intent to
 * handleActivity.
 */
public class AuthenticationManager extends JioService {
    private static AuthenticationManager instance;
    private static final String TAG = AuthenticationManager.class.getSimpleName();

    @Override
    public final Object createInterface(IBinder binder) {
        return AuthenticationInterface$Stub.asInterface(binder);
    }

    private AuthenticationManager(Context context, JioService$ConnectionListener listener) {
        super(context, listener);
        bind("com.galsavik.mhood.services", "com.galsavik.mhood.services.api.accounts.authentication.AuthenticationService");
    }

    public static AuthenticationManager getInstance(Context context, JioService$ConnectionListener listener) {
        if (instance == null || instance.appContext != context || instance.listener != listener) {
            instance = new AuthenticationManager(context, listener);
        }
        return instance;
    }

    @Override
    protected final void releaseResources() {
    }

    public final void getSsoToken(String serviceId, JioResponseHandler handler) throws JioException {
        checkAvailable();
        try {
            ((AuthenticationInterface) this.serviceInterface).getSsoToken(serviceId).handle(handler);
        } catch (RemoteException e) {
            Log.e(TAG, "getSsoToken", e);
            throw new IllegalStateException(e);
        }
    }
}
