/*
 * Remote locale calls: read the current or default locale, or set one with a right-to-left flag;
 * each returns a JioResponse or null.
 */
package com.galsavik.mhood.services.api.i18n;

import android.os.IInterface;
import android.os.RemoteException;

import com.galsavik.mhood.services.api.common.JioResponse;

public interface LocaleInterface extends IInterface {
	JioResponse setLocale(String locale, boolean isRtl) throws RemoteException;

	JioResponse getCurrentLocale() throws RemoteException;

	JioResponse getDefaultLocale() throws RemoteException; 
}
