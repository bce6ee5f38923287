/*
 * Declares the 43 calls that ISyncManager$Stub$Proxy sends over binder and ISyncManager$Stub
 * receives. 42 of them take a map of arguments and return an IOperation, and one returns a string
 * array. Every method may throw RemoteException when the call crosses processes, so callers must
 * handle it even for a local object.
 */
package com.torsavio.android.sync.rpc;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface ISyncManager extends IInterface {

    /**
     * The TRANSACTION_ codes in ISyncManager$Stub number these methods 1 to 43 in the order they
     * are declared here, starting with this one.
     */
    IOperation doCheckAccount(Map map) throws RemoteException;

    IOperation doProvision(Map map) throws RemoteException;

    /**
     * The only method with a second argument: a callback interface that the proxy sends as a
     * binder after the map.
     */
    IOperation doSynchronize(Map map, ISyncProgressListener iSyncProgressListener) throws RemoteException;

    IOperation doApplySettings(Map map) throws RemoteException;

    IOperation doResetApp(Map map) throws RemoteException;

    IOperation doCheckUpdates(Map map) throws RemoteException;

    IOperation doRemoveAccountAssociation(Map map) throws RemoteException;

    IOperation doCreateAssociateAccountToken(Map map) throws RemoteException;

    IOperation doApplyRollback(Map map) throws RemoteException;

    IOperation doPrepareRollback(Map map) throws RemoteException;

    /**
     * Code 11, the only method that returns data directly rather than an IOperation. Its flag
     * crosses processes as an int.
     */
    String[] getDataclassStatistics(boolean detailed, String account) throws RemoteException;

    IOperation doDedupe(Map map) throws RemoteException;

    IOperation doGetTokens(Map map) throws RemoteException;

    IOperation doGetAccountSummary(Map map) throws RemoteException;

    IOperation doUpdateAccount(Map map) throws RemoteException;

    IOperation doGetLastSyncStatus(Map map) throws RemoteException;

    IOperation doValidateMDN(Map map) throws RemoteException;

    IOperation doValidateProfileMDN(Map map) throws RemoteException;

    IOperation doDeleteGoogleEndpoint(Map map) throws RemoteException;

    IOperation doGetGoogleEndpoint(Map map) throws RemoteException;

    IOperation doGetCloudContacts(Map map) throws RemoteException;

    IOperation doGetBuddyPreference(Map map) throws RemoteException;

    IOperation doGetProfile(Map map) throws RemoteException;

    IOperation doGetBuddies(Map map) throws RemoteException;

    IOperation doModifyBuddyPreference(Map map) throws RemoteException;

    IOperation doModifyProfile(Map map) throws RemoteException;

    IOperation doModifyBuddies(Map map) throws RemoteException;

    IOperation doGetAlerts(Map map) throws RemoteException;

    IOperation doGroupsAdd(Map map) throws RemoteException;

    IOperation doGroupsDelete(Map map) throws RemoteException;

    IOperation doGroupsAddContact(Map map) throws RemoteException;

    IOperation doGroupsDeleteContact(Map map) throws RemoteException;

    IOperation doModifyCloudContact(Map map) throws RemoteException;

    IOperation doGetGroups(Map map) throws RemoteException;

    IOperation doGetSharedContact(Map map) throws RemoteException;

    IOperation doDownloadShareContacts(Map map) throws RemoteException;

    IOperation doGetProfileView(Map map) throws RemoteException;

    IOperation doModifyProfileView(Map map) throws RemoteException;

    IOperation doUpdateCloudContacts(Map map) throws RemoteException;

    IOperation doGetEndpoints(Map map) throws RemoteException;

    IOperation doGetAccountMDN(Map map) throws RemoteException;

    IOperation doDeleteEndpointDetails(Map map) throws RemoteException;

    IOperation doGetEndpointDetails(Map map) throws RemoteException;

}
