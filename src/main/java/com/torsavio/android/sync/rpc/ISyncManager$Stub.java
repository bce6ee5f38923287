package com.torsavio.android.sync.rpc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service side of ISyncManager. A service extends this, implements the methods and hands the
 * instance out as its binder. Remote requests arrive in onTransact on a binder thread, so
 * implementations may run concurrently with each other.
 */
public abstract class ISyncManager$Stub extends Binder implements ISyncManager {
    /**
     * Wire codes for each method, numbered 1 to 43 with no gaps. The proxy uses the same numbers
     * as literals. Changing one here without the proxy, or reusing a number, routes calls to the
     * wrong method. New codes must stay below the platform's own system transaction codes.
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
    static final int TRANSACTION_getDataclassStatistics = 11;
    /**
     * Interface token. It must equal the string the proxy writes with writeInterfaceToken, and
     * asInterface looks it up locally.
     */
    private static final String DESCRIPTOR = "com.torsavio.android.sync.rpc.ISyncManager";

    /**
     * Registers this object under DESCRIPTOR, so queryLocalInterface in the same process finds it
     * and asInterface can skip the proxy.
     */
    public ISyncManager$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Turns a binder, for example one from a service connection, into an ISyncManager. A null
     * binder gives null. In the same process the object itself is returned, and calls are plain
     * Java calls: the map is the caller's own object and nothing is parceled. Otherwise a proxy is
     * built, and every call crosses as a transaction.
     */
    public static ISyncManager asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        // A local object registered under the descriptor but not implementing ISyncManager falls
        // back to the proxy instead of failing a cast.
        if (queryLocalInterface == null || !(queryLocalInterface instanceof ISyncManager)) {
            return new ISyncManager$Stub$Proxy(iBinder);
        }
        return (ISyncManager) queryLocalInterface;
    }

    /**
     * The stub is its own binder, so the service can publish this object directly.
     */
    public IBinder asBinder() {
        return this;
    }

    /**
     * Each case checks the token, reads arguments in the order the proxy wrote them and calls the
     * implementation. It then writes the success status followed by the result. Returning true
     * tells Binder the code was handled. If the implementation throws, writeNoException is
     * skipped, Binder reports the exception in the reply and the proxy's readException rethrows
     * it.
     */
    public boolean onTransact(int code, Parcel parcel, Parcel parcel2, int flags) throws RemoteException {
        // Shared across cases. It stays null unless the implementation returns an operation, so a
        // null result is sent as a null binder. Only one case runs per call, so no value carries
        // over.
        IBinder binder = null;
        // Defaults to true. Only an int of exactly 0 in the request turns it off.
        boolean detailed = true;
        String[] statistics;
        // Holds the result of whichever method the case calls, not only doResetApp.
        IOperation doResetApp;
        switch (code) {
            // Reads the int and then the string, matching the proxy's write order. Swapping them
            // would misread the parcel.
            case TRANSACTION_getDataclassStatistics /*11*/:
                // Rejects a request whose token is not DESCRIPTOR before any argument is read.
                parcel.enforceInterface(DESCRIPTOR);
                if (parcel.readInt() == 0) {
                    detailed = false;
                }
                statistics = getDataclassStatistics(detailed, parcel.readString());
                parcel2.writeNoException();
                // A null array from the implementation is written as a marker and reaches the
                // proxy as null.
                parcel2.writeStringArray(statistics);
                return true;
            case TRANSACTION_doCheckAccount /*1*/:
                parcel.enforceInterface(DESCRIPTOR);
                // The map is read with this class's loader, so Parcelable or Serializable values
                // of app classes can be rebuilt. Values of classes that loader cannot reach fail
                // to unmarshal. The result is null when the proxy sent a null map.
                doResetApp = doCheckAccount(parcel.readHashMap(getClass().getClassLoader()));
                // Written only after the call returns, so the proxy sees success only for a
                // completed call. The status precedes the result, matching the proxy's read order.
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                // The operation is sent as a binder. The object stays in this process and the
                // caller drives it remotely.
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doProvision /*2*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doProvision(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doSynchronize /*3*/:
                parcel.enforceInterface(DESCRIPTOR);
                // The listener binder is read after the map, matching the order the proxy wrote
                // them. A null binder is handed to ISyncProgressListener$Stub.asInterface as is.
                doResetApp = doSynchronize(parcel.readHashMap(getClass().getClassLoader()), ISyncProgressListener$Stub.asInterface(parcel.readStrongBinder()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doApplySettings /*4*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doApplySettings(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doResetApp /*5*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doResetApp(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doCheckUpdates /*6*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doCheckUpdates(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doRemoveAccountAssociation /*7*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doRemoveAccountAssociation(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doCreateAssociateAccountToken /*8*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doCreateAssociateAccountToken(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doApplyRollback /*9*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doApplyRollback(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doPrepareRollback /*10*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doPrepareRollback(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doDedupe /*12*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doDedupe(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGetTokens /*13*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doGetTokens(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGetAccountSummary /*14*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doGetAccountSummary(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doUpdateAccount /*15*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doUpdateAccount(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGetLastSyncStatus /*16*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doGetLastSyncStatus(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doValidateMDN /*17*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doValidateMDN(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doValidateProfileMDN /*18*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doValidateProfileMDN(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doDeleteGoogleEndpoint /*19*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doDeleteGoogleEndpoint(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGetGoogleEndpoint /*20*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doGetGoogleEndpoint(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGetCloudContacts /*21*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doGetCloudContacts(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGetBuddyPreference /*22*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doGetBuddyPreference(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGetProfile /*23*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doGetProfile(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGetBuddies /*24*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doGetBuddies(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doModifyBuddyPreference /*25*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doModifyBuddyPreference(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doModifyProfile /*26*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doModifyProfile(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doModifyBuddies /*27*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doModifyBuddies(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGetAlerts /*28*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doGetAlerts(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGroupsAdd /*29*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doGroupsAdd(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGroupsDelete /*30*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doGroupsDelete(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGroupsAddContact /*31*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doGroupsAddContact(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGroupsDeleteContact /*32*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doGroupsDeleteContact(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doModifyCloudContact /*33*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doModifyCloudContact(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGetGroups /*34*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doGetGroups(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGetSharedContact /*35*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doGetSharedContact(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doDownloadShareContacts /*36*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doDownloadShareContacts(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGetProfileView /*37*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doGetProfileView(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doModifyProfileView /*38*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doModifyProfileView(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doUpdateCloudContacts /*39*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doUpdateCloudContacts(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGetEndpoints /*40*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doGetEndpoints(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGetAccountMDN /*41*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doGetAccountMDN(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doDeleteEndpointDetails /*42*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doDeleteEndpointDetails(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            case TRANSACTION_doGetEndpointDetails /*43*/:
                parcel.enforceInterface(DESCRIPTOR);
                doResetApp = doGetEndpointDetails(parcel.readHashMap(getClass().getClassLoader()));
                parcel2.writeNoException();
                if (doResetApp != null) {
                    binder = doResetApp.asBinder();
                }
                parcel2.writeStrongBinder(binder);
                return true;
            // The platform's IBinder.INTERFACE_TRANSACTION code. It answers with the descriptor
            // alone and checks no token, so a peer can learn which interface this binder serves.
            // No code above may reuse it.
            case 1598968902:
                parcel2.writeString(DESCRIPTOR);
                return true;
            default:
                // Unknown codes go to Binder, which handles its own system transactions and
                // returns false for the rest.
                return super.onTransact(code, parcel, parcel2, flags);
        }
    }
}
