package com.galsavik.mhood.services.api.ads;

import android.os.IInterface;
import android.os.RemoteException;

import com.galsavik.mhood.services.api.common.JioResponse;

/**
 * Binder contract of the companion's ad service. Code 1 is getAdResponse, whose result is a
 * RemoteViews.
 */
public interface AdInterface extends IInterface {
    JioResponse getAdResponse() throws RemoteException;
}
