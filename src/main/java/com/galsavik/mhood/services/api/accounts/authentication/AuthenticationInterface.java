package com.galsavik.mhood.services.api.accounts.authentication;

import android.os.IInterface;
import android.os.RemoteException;

import com.galsavik.mhood.services.api.common.JioResponse;

/**
 * Binder contract of the companion's sign-in service. Code 1 is getSsoToken.
 */
public interface AuthenticationInterface extends IInterface {
    JioResponse getSsoToken(String serviceId) throws RemoteException;
}
