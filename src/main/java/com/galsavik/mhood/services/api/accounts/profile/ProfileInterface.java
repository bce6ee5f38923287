/*
 * Binder contract for reading profile, settings and preferences data; each call takes one boolean
 * flag and returns a JioResponse that may be null, and ProfileInterface$Stub and its proxy
 * implement it.
 */
package com.galsavik.mhood.services.api.accounts.profile;

import android.os.IInterface;
import android.os.RemoteException;

import com.galsavik.mhood.services.api.common.JioResponse;

public interface ProfileInterface extends IInterface {
    JioResponse getProfile(boolean wallPaperOnly)
            throws RemoteException;

    JioResponse getSettings(boolean wallPaperOnly)
            throws RemoteException;

    JioResponse getPreferences(boolean wallPaperOnly)
            throws RemoteException;
}
