/*
 * Turns each ISyncManager call into one synchronous binder transaction on a remote object, so a
 * caller in another process can use the interface as if it were local.
 * ISyncManager$Stub.asInterface builds one when the binder it is given has no local ISyncManager
 * behind it, and the proxy keeps only that binder. Every method fills a request parcel in a fixed
 * order that the stub's onTransact reads back in the same order. It then reads the reply header
 * and the result. Both parcels come from the Parcel pool and go back to it in a finally block, so
 * a call keeps no parcel after it returns or throws.
 */
package com.torsavio.android.sync.rpc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Client side of ISyncManager for a binder in another process. Each call writes the interface
 * token and then the arguments into a request parcel. It performs a blocking transaction under the
 * method's TRANSACTION_ code of ISyncManager$Stub and reads the remote exception status before the
 * result.
 */
class ISyncManager$Stub$Proxy implements ISyncManager {
    /**
     * The remote binder that every transaction goes through. Only the constructor assigns it, so
     * all calls on one proxy reach the same remote object, and the proxy keeps no other state
     * between calls.
     */
    private IBinder binder;

    /**
     * Reached from ISyncManager$Stub.asInterface only after its null check, so a proxy built there
     * always holds a non-null binder.
     */
    ISyncManager$Stub$Proxy(IBinder iBinder) {
        this.binder = iBinder;
    }

    /**
     * Returns the remote binder, not this object, so writing the proxy into a parcel through
     * asBinder sends the original remote reference.
     */
    public IBinder asBinder() {
        return this.binder;
    }

    /**
     * Sent as code 1, the first of the map calls. The steps below are the pattern every map method
     * in this class repeats; only the TRANSACTION_ constant changes.
     */
    public IOperation doCheckAccount(Map map) throws RemoteException {
        // Parcels are taken from the shared pool instead of being constructed, so each must be
        // recycled. The finally block does this even when transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // Written first because the stub's enforceInterface checks this token before it reads
            // any argument. A proxy and a stub built with different descriptor strings would have
            // every call rejected.
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            // The stub reads this back with readHashMap and the class loader of its concrete
            // service class. Every key and value must therefore be a type Parcel can write, and
            // any Parcelable or Serializable class in it must be loadable on the remote side.
            data.writeMap(map);
            // Flags 0 makes this a two-way call. The calling thread blocks until the remote
            // onTransact has filled reply, and a dead remote process shows up here as a
            // RemoteException.
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doCheckAccount, data, reply, 0);
            // Must run before the result is read, because the stub writes the no-exception header
            // ahead of the binder. If the reply holds an exception header instead, it is rethrown
            // here and no result is read.
            reply.readException();
            // The stub writes a null binder when the service returned a null IOperation, so this
            // read can yield null.
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            // Runs on every path, including a thrown RemoteException, so both pooled parcels go
            // back to the pool.
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 2, with the same layout as doCheckAccount: the token, then one map, and one IOperation
     * binder in the reply.
     */
    public IOperation doProvision(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doProvision, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 3, and the only map call that sends a second binder. The stub rebuilds that binder with
     * ISyncProgressListener$Stub.asInterface and passes the result to the service together with
     * the map.
     */
    public IOperation doSynchronize(Map map, ISyncProgressListener iSyncProgressListener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            // A null listener is sent as a null binder rather than calling asBinder on null. The
            // binder goes after the map because the stub reads the map first.
            data.writeStrongBinder(iSyncProgressListener != null ? iSyncProgressListener.asBinder() : null);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doSynchronize, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 4. The stub reads exactly one map for this code and writes exactly one binder back, so
     * adding an argument here also means changing the matching case in onTransact.
     */
    public IOperation doApplySettings(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doApplySettings, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 5. An exception that the remote method throws reaches this caller through
     * readException, not as a return value.
     */
    public IOperation doResetApp(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doResetApp, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 6. The calling thread stays blocked in transact until the remote method has returned
     * its IOperation.
     */
    public IOperation doCheckUpdates(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doCheckUpdates, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 7. The whole map is sent as given; an empty map still produces a full transaction
     * carrying the token.
     */
    public IOperation doRemoveAccountAssociation(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doRemoveAccountAssociation, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 8. The result is whatever IOperation binder the remote service returned, wrapped for
     * local use by IOperation$Stub.asInterface.
     */
    public IOperation doCreateAssociateAccountToken(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doCreateAssociateAccountToken, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 9, paired on the stub side with the case that calls doApplyRollback on the concrete
     * service.
     */
    public IOperation doApplyRollback(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doApplyRollback, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 10, the last map call before the one non-map call in the code table.
     */
    public IOperation doPrepareRollback(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doPrepareRollback, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Takes no map and returns plain data, so its reply carries a string array instead of a
     * binder.
     */
    public String[] getDataclassStatistics(boolean detailed, String account) throws RemoteException {
        // Code 11. Unlike the map calls, the request carries an int and a string, and the reply
        // carries an array instead of a binder.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            // Parcels have no boolean write here, so true is sent as 1 and false as 0. The stub
            // turns 0 back into false and any other int into true; for example, true → 1 → true.
            data.writeInt(detailed ? 1 : 0);
            // Written after the flag because the stub reads the int first and then passes
            // readString as the second argument. Swapping these two writes would misread both
            // values.
            data.writeString(account);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_getDataclassStatistics, data, reply, 0);
            reply.readException();
            // Rebuilds the array that the stub wrote with writeStringArray, keeping the element
            // order and length of the service's result.
            return reply.createStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 12. From here to code 43 every method is a one-map call with an IOperation reply.
     */
    public IOperation doDedupe(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doDedupe, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 13. The descriptor string is repeated as a literal in each method and must equal the
     * stub's DESCRIPTOR.
     */
    public IOperation doGetTokens(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doGetTokens, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 14. If readException throws, the finally block still recycles both parcels before the
     * exception leaves this method.
     */
    public IOperation doGetAccountSummary(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doGetAccountSummary, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 15, which the stub dispatches to doUpdateAccount after enforcing the token.
     */
    public IOperation doUpdateAccount(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doUpdateAccount, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 16. As in every call here, the result is read only after the remote method has
     * completed.
     */
    public IOperation doGetLastSyncStatus(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doGetLastSyncStatus, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 17. The map argument is written once and is not read back on this side, so nothing the
     * stub does to its copy reaches the caller's map.
     */
    public IOperation doValidateMDN(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doValidateMDN, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 18, a separate transaction from code 17 even though both send only a map.
     */
    public IOperation doValidateProfileMDN(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doValidateProfileMDN, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 19. The reply holds one strong binder, which this method reads once and converts.
     */
    public IOperation doDeleteGoogleEndpoint(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doDeleteGoogleEndpoint, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 20. The transact call is synchronous, so the IOperation binder is already present in
     * reply when readStrongBinder runs.
     */
    public IOperation doGetGoogleEndpoint(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doGetGoogleEndpoint, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 21. A RemoteException from transact skips the reply reads, and the exception propagates
     * to the caller after cleanup.
     */
    public IOperation doGetCloudContacts(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doGetCloudContacts, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 22, handled by the stub case that calls doGetBuddyPreference.
     */
    public IOperation doGetBuddyPreference(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doGetBuddyPreference, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 23. The constant is read from ISyncManager$Stub rather than written as a number, so
     * both sides share one definition.
     */
    public IOperation doGetProfile(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doGetProfile, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 24. The map is sent as a whole; the remote side receives it as a HashMap whatever Map
     * type the caller passed.
     */
    public IOperation doGetBuddies(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doGetBuddies, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 25, a one-map call paired with the stub case that calls doModifyBuddyPreference.
     */
    public IOperation doModifyBuddyPreference(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doModifyBuddyPreference, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 26. Parcels are local to the call, so concurrent calls on this proxy share nothing but
     * the binder field.
     */
    public IOperation doModifyProfile(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doModifyProfile, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 27, sent with only the token and the map.
     */
    public IOperation doModifyBuddies(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doModifyBuddies, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 28. The reply is read in the order the stub writes it: the header first, then the
     * binder.
     */
    public IOperation doGetAlerts(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doGetAlerts, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 29, the first of four consecutive codes, 29 to 32, whose names start with doGroups.
     */
    public IOperation doGroupsAdd(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doGroupsAdd, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 30. The recycle order in finally does not matter, since neither parcel is used after
     * the try block.
     */
    public IOperation doGroupsDelete(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doGroupsDelete, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 31, which the stub dispatches to doGroupsAddContact.
     */
    public IOperation doGroupsAddContact(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doGroupsAddContact, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 32, the last of the doGroups codes.
     */
    public IOperation doGroupsDeleteContact(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doGroupsDeleteContact, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 33. Like the others, this method returns the remote result object and not a copy of any
     * data.
     */
    public IOperation doModifyCloudContact(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doModifyCloudContact, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 34. A null map argument is passed straight to writeMap; no check is made here.
     */
    public IOperation doGetGroups(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doGetGroups, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 35, handled by the stub case that calls doGetSharedContact.
     */
    public IOperation doGetSharedContact(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doGetSharedContact, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 36. The binder read from the reply can be kept by the caller after this method returns,
     * because only the parcels are recycled.
     */
    public IOperation doDownloadShareContacts(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doDownloadShareContacts, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 37, paired with doModifyProfileView at code 38.
     */
    public IOperation doGetProfileView(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doGetProfileView, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 38, which the stub dispatches to doModifyProfileView.
     */
    public IOperation doModifyProfileView(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doModifyProfileView, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 39. No flag other than 0 is used by any method in this class, so every call waits for
     * its reply.
     */
    public IOperation doUpdateCloudContacts(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doUpdateCloudContacts, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 40, the first of four codes, 40 to 43, whose names mention endpoints or the account
     * MDN.
     */
    public IOperation doGetEndpoints(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doGetEndpoints, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 41, which the stub dispatches to doGetAccountMDN.
     */
    public IOperation doGetAccountMDN(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doGetAccountMDN, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 42, the second-highest code in the table.
     */
    public IOperation doDeleteEndpointDetails(Map map) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doDeleteEndpointDetails, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * This is the highest code in use.
     */
    public IOperation doGetEndpointDetails(Map map) throws RemoteException {
        // Code 43, sent and read exactly like the other one-map calls.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torsavio.android.sync.rpc.ISyncManager");
            data.writeMap(map);
            this.binder.transact(ISyncManager$Stub.TRANSACTION_doGetEndpointDetails, data, reply, 0);
            reply.readException();
            return IOperation$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
