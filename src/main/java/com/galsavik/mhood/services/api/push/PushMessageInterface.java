/*
 * Binder contract of the push service: register or unregister a callback, with register also
 * taking a string list, and ask whether the service is ready.
 */
package com.galsavik.mhood.services.api.push;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface PushMessageInterface extends IInterface {
	boolean isReady() throws RemoteException;

	boolean unregister(PushMessageServiceCallback callback)
			throws RemoteException;

	boolean register(PushMessageServiceCallback callback, List<String> list)
			throws RemoteException;
}
