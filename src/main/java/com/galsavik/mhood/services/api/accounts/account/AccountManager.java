/*
 * Client entry point that binds to the account service and exposes getAccount. The JioService base
 * class drives binding and calls createInterface with the service binder, which yields either a
 * local AccountInterface or a proxy. getAccount then calls fetchAccount(false) on that interface
 * and passes the response to the caller's handler. One instance is cached per context and listener
 * pair.
 */
package com.galsavik.mhood.services.api.accounts.account;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.galsavik.mhood.services.JioService;
import com.galsavik.mhood.services.JioService$ConnectionListener;
import com.galsavik.mhood.services.api.common.JioException;
import com.galsavik.mhood.services.api.common.JioResponseHandler;

public class AccountManager extends JioService implements PublicAPIConstants {
    /**
     * Shared across calls to getInstance, and replaced whenever a different context or listener is
     * supplied.
     */
    private static AccountManager instance;
    private static final String TAG = AccountManager.class.getSimpleName();

    @Override
    public final Object createInterface(IBinder binder) {
        return AccountInterface$Stub.asInterface(binder);
    }

    private AccountManager(Context context, JioService$ConnectionListener serviceConnectionListener) {
        super(context, serviceConnectionListener);
        // Starts binding as soon as the instance is built, naming the service package and
        // component class.
        bind("com.galsavik.mhood.services", "com.galsavik.mhood.services.api.accounts.account.AccountService");
    }

    public static AccountManager getInstance(Context context, JioService$ConnectionListener serviceConnectionListener) {
        // Comparison is by reference, so an equal but distinct context or listener object still
        // creates and binds a new manager.
        if (instance == null || instance.appContext != context || instance.listener != serviceConnectionListener) {
            instance = new AccountManager(context, serviceConnectionListener);
        }
        return instance;
    }

    @Override
    protected final void releaseResources() {
    }

    public final void getAccount(JioResponseHandler callback) throws JioException {
        // Runs before any call on serviceInterface, which is only usable once binding has supplied
        // an interface.
        checkAvailable();
        try {
            ((AccountInterface) this.serviceInterface).fetchAccount(false).handle(callback);
        } catch (RemoteException e) {
            Log.e(TAG, "getAccount", e);
            // A RemoteException is logged and rethrown as an unchecked IllegalStateException, so
            // callers need not catch RemoteException.
            throw new IllegalStateException(e);
        }
    }
}
