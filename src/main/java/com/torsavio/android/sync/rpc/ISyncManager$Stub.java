/*
 * Receives binder transactions for ISyncManager in the serving process and turns each one into a
 * call on the abstract methods that a concrete subclass implements. A client obtains an
 * ISyncManager through asInterface, which hands back the local object directly or wraps a remote
 * binder in ISyncManager$Stub$Proxy. onTransact reads the token and arguments in the order the
 * proxy wrote them, calls the matching method, then writes a no-exception header followed by the
 * result. The TRANSACTION_ codes and DESCRIPTOR are the contract that both this class and the
 * proxy depend on.
 */
package com.torsavio.android.sync.rpc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ISyncManager$Stub extends Binder implements ISyncManager {
    /**
     * Codes 1 to 43, each used once, assigned to the ISyncManager methods in their declared order.
     * The proxy sends these values and onTransact switches on them, so both sides must be built
     * from the same table.
     */
    static final int TRANSACTION_doApplyRollback = 9;
    static final int TRANSACTION_doApplySettings = 4;
    static final int TRANSACTION_doCheckAccount = 1;
    static final int TRANSACTION_doCheckUpdates = 6;
    static final int TRANSACTION_doCreateAssociateAccountToken = 8;
    static final int TRANSACTION_doDedupe = 12;
    static final int TRANSACTION_doDeleteEndpointDetails = 42;
    static final int TRANSACTION_doDeleteGoogleEndpoint = 19;
    static final int TRANSACTION_doDownloadShareContacts = 36;
    static final int TRANSACTION_doGetAccountMDN = 41;
    static final int TRANSACTION_doGetAccountSummary = 14;
    static final int TRANSACTION_doGetAlerts = 28;
    static final int TRANSACTION_doGetBuddies = 24;
    static final int TRANSACTION_doGetBuddyPreference = 22;
    static final int TRANSACTION_doGetCloudContacts = 21;
    static final int TRANSACTION_doGetEndpointDetails = 43;
    static final int TRANSACTION_doGetEndpoints = 40;
    static final int TRANSACTION_doGetGoogleEndpoint = 20;
    static final int TRANSACTION_doGetGroups = 34;
    static final int TRANSACTION_doGetLastSyncStatus = 16;
    static final int TRANSACTION_doGetProfile = 23;
    static final int TRANSACTION_doGetProfileView = 37;
    static final int TRANSACTION_doGetSharedContact = 35;
    static final int TRANSACTION_doGetTokens = 13;
    static final int TRANSACTION_doGroupsAdd = 29;
    static final int TRANSACTION_doGroupsAddContact = 31;
    static final int TRANSACTION_doGroupsDelete = 30;
    static final int TRANSACTION_doGroupsDeleteContact = 32;
    static final int TRANSACTION_doModifyBuddies = 27;
    static final int TRANSACTION_doModifyBuddyPreference = 25;
    static final int TRANSACTION_doModifyCloudContact = 33;
    static final int TRANSACTION_doModifyProfile = 26;
    static final int TRANSACTION_doModifyProfileView = 38;
    static final int TRANSACTION_doPrepareRollback = 10;
    static final int TRANSACTION_doProvision = 2;
    static final int TRANSACTION_doRemoveAccountAssociation = 7;
    static final int TRANSACTION_doResetApp = 5;
    static final int TRANSACTION_doSynchronize = 3;
    static final int TRANSACTION_doUpdateAccount = 15;
    static final int TRANSACTION_doUpdateCloudContacts = 39;
    static final int TRANSACTION_doValidateMDN = 17;
    static final int TRANSACTION_doValidateProfileMDN = 18;
    /**
     * Code 11 sits between the map calls, and its case is the only one that reads an int and a
     * string and writes a string array.
     */
    static final int TRANSACTION_getDataclassStatistics = 11;
    /**
     * The same string the proxy writes as its token. attachInterface, queryLocalInterface,
     * enforceInterface and the descriptor query below all use it, so changing it affects both
     * sides.
     */
    private static final String DESCRIPTOR = "com.torsavio.android.sync.rpc.ISyncManager";

    /**
     * Registers this object under DESCRIPTOR, so that asInterface, given this binder in the same
     * process, finds it and returns it without creating a proxy.
     */
    public ISyncManager$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null. If queryLocalInterface returns an ISyncManager, the object lives
     * in this process and is used directly with no parceling. Otherwise, including when a local
     * object of another type is registered under the descriptor, the caller gets a proxy over the
     * binder.
     */
    public static ISyncManager asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        if (queryLocalInterface == null || !(queryLocalInterface instanceof ISyncManager)) {
            return new ISyncManager$Stub$Proxy(iBinder);
        }
        return (ISyncManager) queryLocalInterface;
    }

    /**
     * The stub is itself the binder, so returning this lets the service be written into parcels
     * and handed to clients.
     */
    public IBinder asBinder() {
        return this;
    }

    /**
     * Runs once for each incoming transaction. Each handled case returns true after writing its
     * reply, which tells Binder the code was recognised.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Stays null unless the called method returns a non-null IOperation, so a null result is
        // sent as a null binder. Every case returns, so it starts out null on each call.
        IBinder binder = null;
        // Only case 11 reads this flag. It becomes false only when the sent int is 0, so 1 or any
        // other nonzero value leaves it true.
        boolean detailed = true;
        String[] statistics;
        // Holds the result of whichever method the case calls.
        IOperation operation;
        // Case 11 is listed first, then codes 1 to 43 in numeric order, then the descriptor query
        // and the fallback.
        switch (code) {
            case TRANSACTION_getDataclassStatistics /*11*/:
                // Rejects the parcel with an exception if its token is not DESCRIPTOR, before any
                // argument is read.
                data.enforceInterface(DESCRIPTOR);
                // The proxy sends 1 for true and 0 for false, so the default of true stands unless
                // 0 arrives.
                if (data.readInt() == 0) {
                    detailed = false;
                }
                // The int is consumed first and readString second, matching the proxy's write
                // order.
                statistics = getDataclassStatistics(detailed, data.readString());
                // The header goes before the array because the proxy calls readException before
                // createStringArray.
                reply.writeNoException();
                reply.writeStringArray(statistics);
                return true;
            case TRANSACTION_doCheckAccount /*1*/:
                // Every map case below follows this sequence: enforce the token, read one map,
                // call the method, write the header, then write one binder.
                data.enforceInterface(DESCRIPTOR);
                // readHashMap resolves Parcelable or Serializable values with the class loader of
                // the concrete service class, so those value classes must be visible to it.
                operation = doCheckAccount(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                // A null IOperation skips asBinder and leaves binder null, which the proxy reads
                // back as a null binder.
                if (operation != null) {
                    binder = operation.asBinder();
                }
                // Written after the header, matching the proxy's
                // readException-then-readStrongBinder order.
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doProvision /*2*/:
                data.enforceInterface(DESCRIPTOR);
                // If doProvision throws, control leaves onTransact before writeNoException, so
                // this case writes neither the header nor a binder.
                operation = doProvision(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doSynchronize /*3*/:
                data.enforceInterface(DESCRIPTOR);
                // Both arguments are read in the order the proxy wrote them: the map first, then
                // the listener binder, which is converted to an ISyncProgressListener before the
                // service receives it.
                operation = doSynchronize(data.readHashMap(getClass().getClassLoader()), ISyncProgressListener$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doApplySettings /*4*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doApplySettings(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doResetApp /*5*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doResetApp(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doCheckUpdates /*6*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doCheckUpdates(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doRemoveAccountAssociation /*7*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doRemoveAccountAssociation(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doCreateAssociateAccountToken /*8*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doCreateAssociateAccountToken(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doApplyRollback /*9*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doApplyRollback(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doPrepareRollback /*10*/:
                data.enforceInterface(DESCRIPTOR);
                // Code 10 is the last map case before the gap left by code 11, which is handled at
                // the top of the switch.
                operation = doPrepareRollback(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doDedupe /*12*/:
                data.enforceInterface(DESCRIPTOR);
                // Codes 12 to 43 all read a single map and reply with a single IOperation binder.
                operation = doDedupe(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGetTokens /*13*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doGetTokens(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGetAccountSummary /*14*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doGetAccountSummary(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doUpdateAccount /*15*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doUpdateAccount(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGetLastSyncStatus /*16*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doGetLastSyncStatus(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doValidateMDN /*17*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doValidateMDN(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doValidateProfileMDN /*18*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doValidateProfileMDN(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doDeleteGoogleEndpoint /*19*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doDeleteGoogleEndpoint(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGetGoogleEndpoint /*20*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doGetGoogleEndpoint(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGetCloudContacts /*21*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doGetCloudContacts(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGetBuddyPreference /*22*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doGetBuddyPreference(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGetProfile /*23*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doGetProfile(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGetBuddies /*24*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doGetBuddies(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doModifyBuddyPreference /*25*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doModifyBuddyPreference(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doModifyProfile /*26*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doModifyProfile(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doModifyBuddies /*27*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doModifyBuddies(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGetAlerts /*28*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doGetAlerts(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGroupsAdd /*29*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doGroupsAdd(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGroupsDelete /*30*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doGroupsDelete(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGroupsAddContact /*31*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doGroupsAddContact(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGroupsDeleteContact /*32*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doGroupsDeleteContact(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doModifyCloudContact /*33*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doModifyCloudContact(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGetGroups /*34*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doGetGroups(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGetSharedContact /*35*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doGetSharedContact(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doDownloadShareContacts /*36*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doDownloadShareContacts(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGetProfileView /*37*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doGetProfileView(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doModifyProfileView /*38*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doModifyProfileView(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doUpdateCloudContacts /*39*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doUpdateCloudContacts(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGetEndpoints /*40*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doGetEndpoints(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGetAccountMDN /*41*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doGetAccountMDN(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doDeleteEndpointDetails /*42*/:
                data.enforceInterface(DESCRIPTOR);
                operation = doDeleteEndpointDetails(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGetEndpointDetails /*43*/:
                data.enforceInterface(DESCRIPTOR);
                // Code 43 is the highest code. A new method needs a constant, a case here and a
                // proxy method that all use the same number.
                operation = doGetEndpointDetails(data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                if (operation != null) {
                    binder = operation.asBinder();
                }
                reply.writeStrongBinder(binder);
                return true;
            // Answered without enforceInterface and without a no-exception header: only the
            // descriptor string is written, so the caller learns which interface this binder
            // implements.
            case 1598968902:
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                // Codes not listed here go to Binder's own onTransact, which decides how an
                // unknown code is answered.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
