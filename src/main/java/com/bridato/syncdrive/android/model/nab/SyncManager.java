package com.bridato.syncdrive.android.model.nab;

import com.torsavio.android.sync.rpc.IOperationObserver;
import com.torsavio.android.sync.rpc.ISyncProgressListener;
import com.torsavio.android.sync.rpc.OperationResult;
import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;

import java.util.Map;

/**
 * The contacts-sync and account operations of SyncManagerService, as SyncManagerClientHelper hands
 * them to callers.
 */
public interface SyncManager {

    String[] getMostRecentSyncOpStatus(boolean produceDetailed, String operationId) throws NabException;

    boolean isSyncOpInProgress(String opId);

    void setOperationObserver(IOperationObserver observer, String operationId);

    void cancelOngoingSyncOp() throws NabException;

    OperationResult initiateSyncNow(Map<String, Object> configurationMap, ISyncProgressListener progressListener, IOperationObserver observer) throws NabException;

    OperationResult initiateApplyRollback(Map<String, Object> configurationMap) throws NabException;

    OperationResult initiatePrepareRollback(Map<String, Object> configurationMap) throws NabException;

    OperationResult doUpdatesCheck(Map<String, Object> configurationMap, IOperationObserver observer) throws NabException;

    OperationResult getGoogleEndpoint(Map<String, Object> configurationMap, IOperationObserver observer) throws NabException;

    OperationResult deleteGoogleEndpoint(Map<String, Object> configurationMap, IOperationObserver observer) throws NabException;

    boolean bindSyncService();

    void unbindSyncService();

    void applySettings(Map<String, Object> configurationMap, IOperationObserver observer) throws NabException;

    void resetApp(Map<String, Object> configurationMap, IOperationObserver observer) throws NabException;

    boolean isSyncServiceProvisioned();

    boolean isGoogleStateProvisioned();

    void initNabSyncManager() throws NabException;

    OperationResult getAppTokens(Map<String, Object> configurationMap, IAuthInterface iAuthInterface) throws NabException;

    OperationResult getCloudContacts(Map<String, Object> configurationMap) throws NabException;

    OperationResult updateCloudContacts(Map<String, Object> configurationMap) throws NabException;

    OperationResult doGetEndpointDetails(Map<String, Object> configurationMap) throws NabException;

    OperationResult doDeleteEndpointDetails(Map<String, Object> configurationMap) throws NabException;

    OperationResult setBuddyPreference(Map<String, Object> configurationMap) throws NabException;

    OperationResult getBuddyPreference(Map<String, Object> configurationMap) throws NabException;

    OperationResult modifyProfileContact(Map<String, Object> configurationMap) throws NabException;

    OperationResult modifyProfileViewContact(Map<String, Object> configurationMap) throws NabException;

    OperationResult getProfileContact(Map<String, Object> configurationMap) throws NabException;

    OperationResult getProfileViewContact(Map<String, Object> configurationMap) throws NabException;

    OperationResult modifyBuddiesStatus(Map<String, Object> configurationMap) throws NabException;

    OperationResult setDefaultProfile(Map<String, Object> configurationMap) throws NabException;

    OperationResult getBuddies(Map<String, Object> configurationMap) throws NabException;

    OperationResult getAccountMDNList(Map<String, Object> configurationMap) throws NabException;

    boolean checkForUpgrade(boolean fromBackground) throws NabException;

    OperationResult doCheckAlerts(Map<String, Object> configurationMap, IOperationObserver observer) throws NabException;

    OperationResult doGroupsAdd(Map<String, Object> configurationMap) throws NabException;

    OperationResult doGroupsAddContact(Map<String, Object> configurationMap) throws NabException;

    OperationResult doGroupsDeleteContact(Map<String, Object> configurationMap) throws NabException;

    OperationResult doGroupsDelete(Map<String, Object> configurationMap) throws NabException;

    OperationResult doModifyCloudContact(Map<String, Object> configurationMap) throws NabException;

    OperationResult doGetGroups(Map<String, Object> configurationMap) throws NabException;

    OperationResult doDownloadShareContacts(Map<String, Object> configurationMap) throws NabException;

    boolean isSyncingContacts();

    void removeAccountAssociation(Map<String, Object> configurationMap, IOperationObserver observer) throws NabException;

    OperationResult createAccount(Map<String, Object> configurationMap, IOperationObserver observer) throws NabException;

    void createAssociateAccountToken(Map<String, Object> configurationMap, IOperationObserver observer) throws NabException;

    OperationResult deDupe(Map<String, Object> configurationMap) throws NabException;

    OperationResult getTokens(Map<String, Object> configurationMap, IOperationObserver observer) throws NabException;

    OperationResult validateMdn(Map<String, Object> configurationMap, IOperationObserver observer) throws NabException;

    OperationResult validateProfileMdn(Map<String, Object> configurationMap, IOperationObserver observer) throws NabException;

    OperationResult getAccountSummary(Map<String, Object> configurationMap, IOperationObserver observer) throws NabException;

    OperationResult updateAccount(Map<String, Object> configurationMap, IOperationObserver observer) throws NabException;

    OperationResult doGetLastSyncStatus(Map<String, Object> configurationMap, IOperationObserver observer) throws NabException;

    OperationResult doGetEndpoints(Map<String, Object> configurationMap, IOperationObserver observer) throws NabException;

    OperationResult doGetSharedContact(Map<String, Object> configurationMap) throws NabException;
}
