package com.torsavio.android.sync.rpc;

import android.os.IInterface;
import android.os.RemoteException;

/** Progress of a synchronization, handed to ISyncManager.doSynchronize. */
public interface ISyncProgressListener extends IInterface {

    void onProgress(int progressPercent, String dataClass, String userReadableMessage, boolean indeterminate)
            throws RemoteException;
}
