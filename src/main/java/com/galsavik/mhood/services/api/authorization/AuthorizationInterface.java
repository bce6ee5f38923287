package com.galsavik.mhood.services.api.authorization;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 
 *This class has the methods to validate the user authorization
 */
public interface AuthorizationInterface extends IInterface{
	/**
	 * Asks the remote service whether the given request is authorized.
	 * @throws RemoteException if the remote call fails
	 */
    public boolean checkAuthorization(String authToken, String description, String type) throws RemoteException;
}
