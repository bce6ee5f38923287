/*
 * Runs contact-sync actions off the calling thread and reports their outcomes to a result handler.
 * makeServiceCall wraps each action and its parameter map in a new background task; doInBackground
 * either forwards the map to the sync manager reached through a lazily created client helper, or
 * handles the action locally (snapshot listing, snapshot merging, change formatting, contact
 * counts). The snapshot fields are shared by every task of one handler and persist across calls,
 * so a SNAPSHOT call must run before ADD_ALL_SNAPSHOTS can find data. onPostExecute then decides
 * per action whether, and with which map, the result handler is told of success.
 */
package com.bridato.syncdrive.android.model.nab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.torsavio.android.exceptions.SyncplatformServiceException;
import com.torsavio.android.sync.glue.cache.ContactHistoryCacheManagerImpl;
import com.torsavio.android.sync.rpc.OperationResult;
import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.bridato.syncdrive.android.model.nab.Util.NabContactsUtil;
import com.bridato.syncdrive.android.model.nab.Util.NabUtil;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class NabSyncServiceHandler {

    static final String TAG = NabSyncServiceHandler.class.getSimpleName();
    /**
     * Reassigned from the singleton on every snapshot calculation, so it is null until the first
     * SNAPSHOT action reaches that step.
     */
    ContactHistoryCacheManagerImpl contactHistoryCacheManager;
    final NabResultHandler resultHandler;
    final NabUtil nabUtil;
    final Context context;
    private final Log log;
    /**
     * Created lazily by the first background task and reused by later ones; stays null until then,
     * which is why unBindService checks it.
     */
    SyncManagerClientHelper syncManagerClientHelper;
    NabContactsUtil nabContactsUtil;
    /**
     * Filled from the "last-rollback-date" extra of a SNAPSHOT result and kept across calls; if a
     * later result lacks that key the older value stays.
     */
    String lastRollbackDate;
    /**
     * Maps a day bucket (0, 1, 2, 8, 15, 30) to that bucket's change strings. Entries are
     * overwritten per key on each snapshot calculation but not removed, and the whole map is set
     * to null only when a SNAPSHOT action fails, which also stops its success callback.
     */
    HashMap<Integer, List> snapshotResultMap;

    public NabSyncServiceHandler(Context context, Log log, NabUtil nabUtil,
            NabResultHandler resultHandler, NabContactsUtil nabContactsUtil) {
        super();
        this.context = context;
        this.log = log;
        this.nabUtil = nabUtil;
        this.resultHandler = resultHandler;
        this.nabContactsUtil = nabContactsUtil;
    }

    /**
     * Each call starts an independent task, so two calls may run at the same time and share the
     * snapshot fields and the helper. The caller's map is mutated in place by several actions,
     * unless it is null, in which case the task works on its own empty map.
     */
    public void makeServiceCall(NabActions action, Map<String, Object> nabParams) {
        new wsgServiceAsyncTask(log, action, nabParams).execute();
    }

    /**
     * Does nothing if no task has run yet, because the helper is only created inside
     * doInBackground.
     */
    public void unBindService() {
        if (null != syncManagerClientHelper) {
            syncManagerClientHelper.unbindSyncManager();
        }
    }

    /**
     * The null check means only the first call builds a helper; calls from concurrent tasks are
     * not synchronized here.
     */
    final void initSyncManagerClientHelperInstance() {
        if (null == syncManagerClientHelper) {
            syncManagerClientHelper = new SyncManagerClientHelper(context);
        }
    }

    /**
     * Turns the cached contact history into the display lists a snapshot picker needs, writing
     * "noOfDays", "noOfContacts" and "dayPosition" into nabParams. The three lists stay
     * index-aligned because a day is added to all of them or to none. Counts are cumulative across
     * buckets: with 3 changes today, none for day 1 and 4 at day 2, the rows are "Today (Last
     * Snapshot)" / "3 changes" and "2 days ago" / "<date> - 7 changes".
     */
    final void snapshotCalculation(Map<String, Object> nabParams) throws NabException {
        List<Integer> dayPositions = new ArrayList<Integer>();
        ArrayList<String> noOfDaysList = new ArrayList<String>();
        ArrayList<String> noOfContactsList = new ArrayList<String>();
        int size = 0;
        // Checked in this order, so each later bucket's count includes every earlier bucket found.
        int[] days = {
                0, 1, 2, 8, 15, 30
        };// no.of days
        nabUtil.formattedDate(lastRollbackDate);

        if (null == snapshotResultMap) {
            snapshotResultMap = new HashMap<Integer, List>();
        }

        // The cache is read once per bucket and then cleared below, so a second calculation
        // without a new prepare step finds no history and shows the empty placeholder.
        contactHistoryCacheManager = ContactHistoryCacheManagerImpl.getInstance();
        for (int i = 0; i < days.length; i++) {
            try {
                ArrayList<String> snapResults = (contactHistoryCacheManager
                        .getContactFromCacheWithKey(String.valueOf(days[i])));
                // A bucket with no cached entry is skipped entirely, leaving no gap in the aligned
                // lists.
                if (null != snapResults) {
                    snapshotResultMap.put(Integer.valueOf(days[i]), snapResults);
                    dayPositions.add(days[i]);
                    if (days[i] == 0) {
                        noOfDaysList.add("Today" + " (Last Snapshot)");
                        size += snapResults.size();
                        noOfContactsList.add(size + " changes");
                    } else {
                        if (days[i] == 1) {
                            noOfDaysList.add(days[i] + " day ago");
                        } else {
                            noOfDaysList.add(days[i] + " days ago");
                        }
                        size += snapResults.size();
                        noOfContactsList.add(nabUtil.getDate(days[i]) + " - " + size + " changes");
                    }
                }
            } catch (SyncplatformServiceException e) {
                e.printStackTrace();
                // 43: the contact history database is temporarily unusable
                if (e.getErrorCode() == 43) {
                    throw new NabException(e.getMessage(), e.getErrorCode());
                }
            }
        }
        // With no buckets found, a single placeholder row is shown, but dayPosition stays empty,
        // so the lists are not aligned with it in this case.
        if (dayPositions.isEmpty()) {
            noOfDaysList.add("Today" + " (Last Snapshot)");
            noOfContactsList.add("No changes found");
        }

        // Hands the map to NabUtil so that addAllSnapshots, possibly run by a later task, can look
        // the buckets up there.
        nabUtil.setSnapshotmap(snapshotResultMap);
        contactHistoryCacheManager.deleteContactHistoryCache();
        nabParams.put("noOfDays", noOfDaysList);
        nabParams.put("noOfContacts", noOfContactsList);
        nabParams.put("dayPosition", dayPositions);
    }

    /**
     * Merges the change lists of the first count+1 selected buckets; "length" is the last index to
     * include, not a count. For example, with length 1 and dayPosition [0, 2], the lists for day 0
     * and day 2 are joined in that order. dayPosition must hold at least length+1 entries, and a
     * missing "length" fails on unboxing.
     */
    final void addAllSnapshots(Map<String, Object> nabParams) {
        ArrayList<String> changes = null;
        ArrayList<String> arry = new ArrayList<String>();
        int count = (Integer) nabParams.get("length");
        List<Integer> days = (List<Integer>) nabParams.get("dayPosition");
        for (int i = 0; i <= count; i++) {
            int day = days.get(i);
            // Buckets absent from the stored map, or a null map, add nothing, so the merged list
            // may be empty.
            HashMap<Integer, List> snaps = nabUtil.getSnapshotmap();
            if (null != snaps) {
                changes = (ArrayList<String>) snaps.get(day);
                if (null != changes) {
                    arry.addAll(changes);
                }
            }
        }
        // The input keys are dropped, leaving only the merged list and the index, which
        // onPostExecute passes on as the success payload.
        nabParams.clear();
        nabParams.put("arrayList", arry);
        nabParams.put("length", count);

    }

    /**
     * Builds one display string per changed contact: the value after "DISP_NAME " first, then
     * every other line, each prefixed by a newline. For example, ["DISP_NAME Ann", "PHONE 1"]
     * becomes "Ann\nPHONE 1". A contact without a name line starts with an empty name, so its text
     * begins with a newline.
     */
    final void seperatingSnapshot(Map<String, Object> nabParams) {
        ArrayList<ArrayList<String>> contactChanges = nabUtil.getContactChanges();
        ArrayList<String> displayName = new ArrayList<String>();
        // With no changes, CONTACTS_ARRAY is never written, so the map keeps whatever the caller
        // passed, and onPostExecute stays silent only if that was empty.
        if (!contactChanges.isEmpty()) {
            for (Iterator<ArrayList<String>> it = contactChanges.iterator(); it.hasNext();) {
                String DispName = "", other = "";
                ArrayList<String> values = it.next();
                for (Iterator<String> it1 = values.iterator(); it1.hasNext();) {
                    String s = it1.next();
                    if (s.contains("DISP_NAME")) {
                        DispName = s.replaceAll("DISP_NAME ", "").trim();
                    } else {
                        other = other + "\n" + s;
                    }

                }
                displayName.add(DispName + other);
                // Sorting plain strings orders the entries by display name first, since the name
                // leads each string.
                Collections.sort(displayName);
                nabParams.put("CONTACTS_ARRAY", displayName);
            }
        }
    }

    /**
     * Carries one action and its parameter map from the calling thread to the background step and
     * back to onPostExecute; the map is also the channel through which local actions return their
     * data.
     */
    public class wsgServiceAsyncTask extends AsyncTask<String, Void, OperationResult> {

        private NabActions action;
        private Map<String, Object> params;

        public wsgServiceAsyncTask(Log mLog, NabActions action, Map<String, Object> params) {
            super(mLog);
            this.action = action;
            this.params = params;

            if (params == null) {
                this.params = new HashMap<String, Object>();
            }
        }

        /**
         * Returns null for actions handled locally and for INITIAL_SETUP and RESET_APP, which is
         * why onPostExecute handles those cases without reading the result.
         */
        @Override
        protected OperationResult doInBackground(String... param) {
            Map<String, Object> returnedResult = null;
            OperationResult result = null;
            // Must run before the switch, since every remote case dereferences the helper.
            initSyncManagerClientHelperInstance();
            try {
                switch (action) {
                    case INITIAL_SETUP:
                        // The true argument is passed only here; every other case uses the
                        // no-argument getSyncManager.
                        syncManagerClientHelper.getSyncManager(true).initNabSyncManager();
                        break;

                    case CHECK_UPDATE:
                        result = syncManagerClientHelper.getSyncManager().doUpdatesCheck(
                                params, null);
                        break;

                    case GET_ACCOUNT_SUMMARY:
                        result = syncManagerClientHelper.getSyncManager().getAccountSummary(
                                params, null);
                        break;

                    case CREATE_ACCOUNT:
                        result = syncManagerClientHelper.getSyncManager().createAccount(params,
                                null);
                        break;

                    case UPDATEACCOUNT:
                        result = syncManagerClientHelper.getSyncManager().updateAccount(params,
                                null);
                        break;

                    case DEDUPE:
                        result = syncManagerClientHelper.getSyncManager().deDupe(params);
                        break;

                    case GET_APP_TOKENS:
                        // The caller must put an object implementing IAuthInterface under
                        // "Handler", otherwise the cast fails with a runtime exception that the
                        // NabException catch below does not handle.
                        IAuthInterface Handler = (IAuthInterface) params.get("Handler");
                        result = syncManagerClientHelper.getSyncManager().getAppTokens(params,
                                Handler);
                        break;

                    case SYNCHRONIZE:
                        result = syncManagerClientHelper.getSyncManager().initiateSyncNow(
                                params, null, null);
                        // When the status read from the database is 1 and the manager reports that
                        // state as provisioned, a second sync runs with "accountName" set in the
                        // same map. Its result replaces the first one, so only the second outcome
                        // reaches onPostExecute.
                        if (nabUtil.getGoogleSyncStatusFromDatabase() == 1) {
                            if (syncManagerClientHelper.getSyncManager()
                                    .isGoogleStateProvisioned()) {
                                params.put("accountName", "googleAccountName");
                                result = syncManagerClientHelper.getSyncManager()
                                        .initiateSyncNow(params, null, null);
                            }
                        }
                        break;

                    // Same sync call as SYNCHRONIZE, but both its failure (in the catch below) and
                    // its success (in onPostExecute) are kept from the result handler.
                    case UPGRADE_SYNCHRONIZE:
                        result = syncManagerClientHelper.getSyncManager().initiateSyncNow(
                                params,
                                null, null);
                        break;

                    case ROLLBACK:
                        result = syncManagerClientHelper.getSyncManager().initiateApplyRollback(
                                params);
                        break;

                    case SNAPSHOT:
                        result = syncManagerClientHelper.getSyncManager().initiatePrepareRollback(
                                params);
                        // The local calculation runs only when the prepare call returned extras,
                        // so a result without extras leaves nabParams without the snapshot lists.
                        if (null != result) {
                            returnedResult = result.getExtras();
                            if (null != returnedResult) {
                                if (returnedResult.containsKey("last-rollback-date")) {
                                    lastRollbackDate = (String) returnedResult
                                            .get("last-rollback-date");
                                }
                                snapshotCalculation(params);
                            }
                        }
                        break;

                    case ADD_ALL_SNAPSHOTS:
                        addAllSnapshots(params);
                        break;

                    case SNAPSHOT_SEPERATING:
                        seperatingSnapshot(params);
                        break;

                    case GET_LAST_SYNC_TIME:
                        result = syncManagerClientHelper.getSyncManager().doGetLastSyncStatus(
                                params, null);
                        break;

                    case RESET_APP:
                        // Stored preferences are wiped before the reset unless the caller supplies
                        // "resettoken"; only the key's presence is checked, not its value.
                        if (!params.containsKey("resettoken")) {
                            final SharedPreferences settings = context.getSharedPreferences("ch_prefs",
                                    Context.MODE_PRIVATE);
                            final SharedPreferences.Editor editor = settings.edit();
                            editor.clear();
                            editor.commit();
                        }
                        // The returned result is not kept, so RESET_APP reports success from
                        // onPostExecute regardless of what the reset call returns.
                        syncManagerClientHelper.getSyncManager().resetApp(params, null);
                        break;

                    case VALIDATE_MDN:
                        result = syncManagerClientHelper.getSyncManager().validateMdn(params,
                                null);
                        break;
                    case GET_GOOGLE_ENDPOINT:
                        result = syncManagerClientHelper.getSyncManager().getGoogleEndpoint(
                                params, null);
                        break;

                    case DELETE_GOOGLE_ENDPOINT:
                        result = syncManagerClientHelper.getSyncManager().deleteGoogleEndpoint(
                                params, null);
                        break;

                    case GET_CLOUD_CONTACTS:
                        result = syncManagerClientHelper.getSyncManager().getCloudContacts(params);
                        break;

                    case IMPORT_SIM_CONTACTS:
                        // Failures are handled here rather than by the outer catch: the handler is
                        // told, and the task is asked to cancel without interrupting.
                        try {
                            int noOfContacts = nabContactsUtil.getContactCount();
                            // Counted before the import, so noOfContacts is the contact total
                            // before the SIM contacts are added.
                            int noOfSimContacts = nabContactsUtil.createContactsFromSimImport();
                            params.clear();
                            params.put("noOfContacts", noOfContacts);
                            params.put("noOfSimContacts", noOfSimContacts);
                        } catch (NabException e1) {
                            e1.printStackTrace();
                            resultHandler.onNabCallFail(e1);
                            cancel(false);
                        }

                        break;

                    case GET_CONTACT_COUNT:
                        // A NabException here skips the clear and goes to the outer catch, so on
                        // failure the map still holds the caller's input.
                        int noOfContacts = nabContactsUtil.getContactCount();
                        params.clear();
                        params.put("noOfContacts", noOfContacts);
                        break;

                    case BUDDY_SET_PREFERENCE:
                        result = syncManagerClientHelper.getSyncManager().setBuddyPreference(params);
                        break;

                    case BUDDY_GET_PREFERENCE:
                        result = syncManagerClientHelper.getSyncManager().getBuddyPreference(params);
                        break;

                    case SET_PROFILE_CONTACT:
                        result = syncManagerClientHelper.getSyncManager().modifyProfileContact(params);
                        break;

                    case GET_PROFILE_CONTACT:
                        result = syncManagerClientHelper.getSyncManager().getProfileContact(params);
                        break;

                    case MODIFY_BUDDY_STATUS:
                        result = syncManagerClientHelper.getSyncManager()
                                .modifyBuddiesStatus(params);
                        break;

                    case GET_BUDDIES:
                        result = syncManagerClientHelper.getSyncManager().getBuddies(params);
                        break;

                    case GET_ALERTS:
                        result = syncManagerClientHelper.getSyncManager().doCheckAlerts(params, null);
                        break;

                    case ADD_GROUPS:
                        result = syncManagerClientHelper.getSyncManager().doGroupsAdd(params);
                        break;

                    case ADD_GROUP_CONTACT:
                        result = syncManagerClientHelper.getSyncManager()
                                .doGroupsAddContact(params);
                        break;

                    case DELETE_GROUP_CONTACT:
                        result = syncManagerClientHelper.getSyncManager().doGroupsDeleteContact(
                                params);
                        break;

                    case DELETE_GROUPS:
                        result = syncManagerClientHelper.getSyncManager().doGroupsDelete(params);
                        break;

                    case MODIFY_CLOUD_CONTACT:
                        result = syncManagerClientHelper.getSyncManager().doModifyCloudContact(
                                params);
                        break;

                    case GET_GROUPS:
                        result = syncManagerClientHelper.getSyncManager().doGetGroups(params);
                        break;

                    case DOWNLOAD_SHARED_CONTACTS:
                        result = syncManagerClientHelper.getSyncManager().doDownloadShareContacts(
                                params);
                        break;

                    case GET_SHARED_CONTACT_OR_GROUP:
                        result = syncManagerClientHelper.getSyncManager().doGetSharedContact(
                                params);
                        break;

                    case SET_PROFILE_VIEW_CONTACT:
                        result = syncManagerClientHelper.getSyncManager().modifyProfileViewContact(params);
                        break;

                    case GET_PROFILE_VIEW_CONTACT:
                        result = syncManagerClientHelper.getSyncManager().getProfileViewContact(params);
                        break;
                    case SET_DEFAULT_PROFILE:
                        result = syncManagerClientHelper.getSyncManager().setDefaultProfile(params);
                        break;
                    case UPDATE_CLOUD_CONTACT:
                        result = syncManagerClientHelper.getSyncManager().updateCloudContacts(params);
                        break;
                    case VALIDATE_PROFILE_MDN:
                        result = syncManagerClientHelper.getSyncManager().validateProfileMdn(
                                params, null);
                        break;

                    case GET_END_POINT:
                        result = syncManagerClientHelper.getSyncManager().doGetEndpoints(params,
                                null);
                        break;

                    case GET_END_POINT_DETAIL:
                        result = syncManagerClientHelper.getSyncManager().doGetEndpointDetails(
                                params);
                        break;
                    case DELETE_END_POINT_DETAIL:
                        result = syncManagerClientHelper.getSyncManager()
                                .doDeleteEndpointDetails(params);
                        break;
                    case GET_ACCOUNT_MDN_LIST:
                        result = syncManagerClientHelper.getSyncManager().getAccountMDNList(
                                params);
                        break;
                } // end switch case.
            } catch (NabException e) {
                e.printStackTrace();
                if (action.equals(NabActions.SNAPSHOT)) {
                    // Clearing the shared map is what keeps onPostExecute from reporting a failed
                    // snapshot as a success.
                    snapshotResultMap = null;
                }
                if (!action.equals(NabActions.UPGRADE_SYNCHRONIZE)) {
                    resultHandler.onNabCallFail(e);
                }
            }

            return result;
        }

        /**
         * Local actions report their data through params, while remote actions report through the
         * result's extras, and only when the result code is 0. A non-zero code or a null result
         * produces no callback from this method.
         */
        @Override
        protected void onPostExecute(OperationResult result) {
            switch (action) {
                case INITIAL_SETUP:
                    resultHandler.onNabCallSuccess(action, null);
                    break;
                case SNAPSHOT:
                    // Also true after a failure in an earlier call left the map null and a later
                    // success rebuilt it, since the map is shared across tasks.
                    if (null != snapshotResultMap) {
                        resultHandler.onNabCallSuccess(action, params);
                    }
                    break;
                case ADD_ALL_SNAPSHOTS:
                    resultHandler.onNabCallSuccess(action, params);
                    break;
                case SNAPSHOT_SEPERATING:
                    // Skips the callback when the map is empty, which happens when the caller
                    // passed an empty or null map and there were no changes to format.
                    if (!params.isEmpty()) {
                        resultHandler.onNabCallSuccess(action, params);
                    }
                    break;
                case IMPORT_SIM_CONTACTS:
                    resultHandler.onNabCallSuccess(action, params);
                    break;

                case GET_CONTACT_COUNT:
                    resultHandler.onNabCallSuccess(action, params);
                    break;

                case RESET_APP:
                    resultHandler.onNabCallSuccess(action, params);
                    break;

                default:
                    if (null != result) {
                        mLog.d(NabSyncServiceHandler.TAG, "Operation Result Code %d", result.getCode());
                        mLog.d(NabSyncServiceHandler.TAG, "OperationResult : %s", result.getExtras());
                        // The extras are cast to HashMap, so the sync manager is expected to
                        // return that concrete type for any action that reaches this branch.
                        if (result.getCode() == 0 && !action.equals(NabActions.UPGRADE_SYNCHRONIZE)) {
                            HashMap<String, Object> results = (HashMap<String, Object>) result
                                    .getExtras();
                            resultHandler.onNabCallSuccess(action, results);
                        }
                    }
                    break;
            } // end switch case
        }
    }
}
