package com.torsavio.android.sync.rpc;

import android.os.IInterface;
import android.os.RemoteException;

/** Observer of an IOperation's progress (set with IOperation.setObserver). */
public interface IOperationObserver extends IInterface {

    void communicating(IOperation operation) throws RemoteException;

    void retryCommunicating(IOperation operation, int failureCode) throws RemoteException;

    void completed(IOperation operation) throws RemoteException;
}
