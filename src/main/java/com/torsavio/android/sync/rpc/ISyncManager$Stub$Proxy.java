package com.torsavio.android.sync.rpc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Client side of ISyncManager for a binder in another process. Each call writes the interface
 * token and then the arguments into a request parcel. It performs a blocking transaction under a
 * fixed code and reads the remote exception status before the result. The codes must match the
 * TRANSACTION_ constants in ISyncManager$Stub, or a request lands in the wrong handler.
 */
class ISyncManager$Stub$Proxy implements ISyncManager {
    private IBinder binder;

    /**
     * ISyncManager$Stub.asInterface builds this proxy when the binder has no local ISyncManager.
     * The binder is kept as given.
     */
    ISyncManager$Stub$Proxy(IBinder iBinder) {
        this.binder = iBinder;
    }

    /**
     * Exposes the underlying remote binder, so it can be passed on or watched for death.
     */
    public IBinder asBinder() {
        return this.binder;
    }

    /**
     * Pattern shared by every map-based call below. Only the transaction code differs between
     * them.
     */
    public IOperation doCheckAccount(Map map) throws RemoteException {
        // Both parcels come from the platform pool. They go back to it in the finally block on
        // success and on failure alike.
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            // Must be written first. The stub's enforceInterface reads it before any argument and
            // rejects the call if the string differs from its DESCRIPTOR.
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            // Values must be types Parcel can write, or writeMap throws before anything is sent. A
            // null map is encoded as a negative size and reaches the service as null, not as an
            // empty map.
            obtain.writeMap(map);
            // Flags 0 make a two-way call. The calling thread blocks until the service replies, so
            // a slow service stalls the caller, including a UI thread.
            this.binder.transact(1, obtain, obtain2, 0);
            // Must be read before the result. It rethrows an exception the service reported, and
            // on success it consumes the status the stub wrote with writeNoException.
            obtain2.readException();
            // The service may return no operation, in which case the stub writes a null binder
            // here.
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            // The result binder has already been read out. Neither parcel may be used after these
            // calls.
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 2 must stay equal to TRANSACTION_doProvision.
     */
    public IOperation doProvision(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(2, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Writes the map and then the listener binder. The stub reads them back in that order.
     */
    public IOperation doSynchronize(Map map, ISyncProgressListener iSyncProgressListener) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            // A null listener is written as a null binder rather than skipped, so the argument
            // layout stays fixed. Sending the binder instead of the object lets the service call
            // back into this process.
            obtain.writeStrongBinder(iSyncProgressListener != null ? iSyncProgressListener.asBinder() : null);
            // Code 3 must stay equal to TRANSACTION_doSynchronize.
            this.binder.transact(3, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 4 must stay equal to TRANSACTION_doApplySettings.
     */
    public IOperation doApplySettings(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(4, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 5 must stay equal to TRANSACTION_doResetApp.
     */
    public IOperation doResetApp(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(5, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 6 must stay equal to TRANSACTION_doCheckUpdates.
     */
    public IOperation doCheckUpdates(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(6, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 7 must stay equal to TRANSACTION_doRemoveAccountAssociation.
     */
    public IOperation doRemoveAccountAssociation(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(7, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 8 must stay equal to TRANSACTION_doCreateAssociateAccountToken.
     */
    public IOperation doCreateAssociateAccountToken(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(8, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 9 must stay equal to TRANSACTION_doApplyRollback.
     */
    public IOperation doApplyRollback(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(9, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 10 must stay equal to TRANSACTION_doPrepareRollback.
     */
    public IOperation doPrepareRollback(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(10, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Takes no map and returns plain data, so its reply carries a string array instead of a
     * binder. Code 11 must stay equal to TRANSACTION_getDataclassStatistics.
     */
    public String[] getDataclassStatistics(boolean detailed, String account) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            // The boolean crosses as 1 or 0, and the stub treats any nonzero int as true.
            obtain.writeInt(detailed ? 1 : 0);
            // A null string is allowed. Parcel marks it, and the stub reads null back.
            obtain.writeString(account);
            this.binder.transact(11, obtain, obtain2, 0);
            obtain2.readException();
            // Returns null if the service returned a null array. Otherwise it returns a new array
            // with one element per string written, for example three strings written give length
            // 3.
            return obtain2.createStringArray();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 12 must stay equal to TRANSACTION_doDedupe.
     */
    public IOperation doDedupe(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(12, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 13 must stay equal to TRANSACTION_doGetTokens.
     */
    public IOperation doGetTokens(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(13, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 14 must stay equal to TRANSACTION_doGetAccountSummary.
     */
    public IOperation doGetAccountSummary(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(14, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 15 must stay equal to TRANSACTION_doUpdateAccount.
     */
    public IOperation doUpdateAccount(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(15, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 16 must stay equal to TRANSACTION_doGetLastSyncStatus.
     */
    public IOperation doGetLastSyncStatus(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(16, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 17 must stay equal to TRANSACTION_doValidateMDN.
     */
    public IOperation doValidateMDN(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(17, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 18 must stay equal to TRANSACTION_doValidateProfileMDN.
     */
    public IOperation doValidateProfileMDN(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(18, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 19 must stay equal to TRANSACTION_doDeleteGoogleEndpoint.
     */
    public IOperation doDeleteGoogleEndpoint(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(19, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 20 must stay equal to TRANSACTION_doGetGoogleEndpoint.
     */
    public IOperation doGetGoogleEndpoint(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(20, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 21 must stay equal to TRANSACTION_doGetCloudContacts.
     */
    public IOperation doGetCloudContacts(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(21, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 22 must stay equal to TRANSACTION_doGetBuddyPreference.
     */
    public IOperation doGetBuddyPreference(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(22, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 23 must stay equal to TRANSACTION_doGetProfile.
     */
    public IOperation doGetProfile(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(23, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 24 must stay equal to TRANSACTION_doGetBuddies.
     */
    public IOperation doGetBuddies(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(24, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 25 must stay equal to TRANSACTION_doModifyBuddyPreference.
     */
    public IOperation doModifyBuddyPreference(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(25, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 26 must stay equal to TRANSACTION_doModifyProfile.
     */
    public IOperation doModifyProfile(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(26, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 27 must stay equal to TRANSACTION_doModifyBuddies.
     */
    public IOperation doModifyBuddies(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(27, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 28 must stay equal to TRANSACTION_doGetAlerts.
     */
    public IOperation doGetAlerts(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(28, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 29 must stay equal to TRANSACTION_doGroupsAdd.
     */
    public IOperation doGroupsAdd(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(29, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 30 must stay equal to TRANSACTION_doGroupsDelete.
     */
    public IOperation doGroupsDelete(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(30, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 31 must stay equal to TRANSACTION_doGroupsAddContact.
     */
    public IOperation doGroupsAddContact(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(31, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 32 must stay equal to TRANSACTION_doGroupsDeleteContact.
     */
    public IOperation doGroupsDeleteContact(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(32, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 33 must stay equal to TRANSACTION_doModifyCloudContact.
     */
    public IOperation doModifyCloudContact(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(33, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 34 must stay equal to TRANSACTION_doGetGroups.
     */
    public IOperation doGetGroups(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(34, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 35 must stay equal to TRANSACTION_doGetSharedContact.
     */
    public IOperation doGetSharedContact(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(35, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 36 must stay equal to TRANSACTION_doDownloadShareContacts.
     */
    public IOperation doDownloadShareContacts(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(36, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 37 must stay equal to TRANSACTION_doGetProfileView.
     */
    public IOperation doGetProfileView(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(37, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 38 must stay equal to TRANSACTION_doModifyProfileView.
     */
    public IOperation doModifyProfileView(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(38, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 39 must stay equal to TRANSACTION_doUpdateCloudContacts.
     */
    public IOperation doUpdateCloudContacts(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(39, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 40 must stay equal to TRANSACTION_doGetEndpoints.
     */
    public IOperation doGetEndpoints(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(40, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 41 must stay equal to TRANSACTION_doGetAccountMDN.
     */
    public IOperation doGetAccountMDN(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(41, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 42 must stay equal to TRANSACTION_doDeleteEndpointDetails.
     */
    public IOperation doDeleteEndpointDetails(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(42, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    /**
     * Code 43 must stay equal to TRANSACTION_doGetEndpointDetails. This is the highest code in
     * use.
     */
    public IOperation doGetEndpointDetails(Map map) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            obtain.writeMap(map);
            this.binder.transact(43, obtain, obtain2, 0);
            obtain2.readException();
            return IOperation$Stub.asInterface(obtain2.readStrongBinder());
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }
}
