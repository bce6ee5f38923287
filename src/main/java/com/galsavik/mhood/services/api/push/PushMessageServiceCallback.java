package com.galsavik.mhood.services.api.push;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Called by the companion for each push message; codes 1 to 4 in declaration order.
 */
public interface PushMessageServiceCallback extends IInterface {
    void onRawMessage(String raw) throws RemoteException;

    void onMZoneMessage(MZoneMessage message) throws RemoteException;

    void onPanelConfigurationMessage(PanelConfigurationMessage message) throws RemoteException;

    void onPanelStatusMessage(PanelStatusMessage message) throws RemoteException;
}
