/*
 * Binder contract with two calls: fetch an AnalyticsSession for a given active flag, and send a
 * session back to the service.
 */
package com.galsavik.mhood.services.api.analytics;

import android.os.IInterface;
import android.os.RemoteException;

public interface AnalyticsInterface extends IInterface {

    public AnalyticsSession getSession(boolean active) throws RemoteException;

    public void sendSession(AnalyticsSession session) throws RemoteException;

}
