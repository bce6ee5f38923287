package com.torsavio.android.sync.rpc;

import android.os.IInterface;
import android.os.RemoteException;

public interface IOperation extends IInterface {

	void cancel() throws RemoteException;

	OperationResult getResult() throws RemoteException;

	int getState() throws RemoteException;

	OperationResult join() throws RemoteException;

	void setObserver(IOperationObserver observer) throws RemoteException;

	void start() throws RemoteException;

}
