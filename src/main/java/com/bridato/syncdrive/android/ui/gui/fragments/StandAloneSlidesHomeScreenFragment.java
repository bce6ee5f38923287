/*
 * Shows a home screen with one contacts snapshot card, a backup status line, a last sync label and
 * an account status text. onCreate registers for preference changes and watches raw contacts.
 * onCreateView inflates the views, may request the account summary through the NAB service handler
 * (throttled), and registers a one-shot contacts observer; onResume refreshes and re-registers it
 * if raw contacts changed meanwhile. loadContactStats reads counts and sync results from the
 * dataclass statistics provider, and refreshContactStats turns them into card text and icons.
 * lastSyncDate only moves forward and is shared with updateLastSyncLabel; onDestroy undoes the
 * registrations.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torsavio.android.sync.provider.Dataclasses;
import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.datalayer.conn.dto.SortInfoDto;
import com.bridato.syncdrive.android.model.datalayer.store.preferences.PreferencesEndPoint;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandlerFactory;
import com.bridato.syncdrive.android.model.nab.Util.ContactsInterface;
import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.bridato.syncdrive.android.model.nab.Util.NabUtil;
import com.bridato.syncdrive.android.model.nab.model.SignUpObject;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.model.util.PackageSignatureHelper;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.bridato.syncdrive.android.model.util.sync.SyncUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.SlidesViewAdapter;
import com.bridato.syncdrive.android.ui.gui.activities.BackupContactAction;
import com.bridato.syncdrive.android.ui.gui.activities.ContactsViewPager;
import com.bridato.syncdrive.android.ui.gui.widget.SnapshotView;
import com.bridato.syncdrive.android.ui.gui.widget.SnapshotView$OnSnapshotViewClickListener;
import com.bridato.syncdrive.android.ui.gui.widget.SnapshotView$OnSnapshotViewTypeIconClickListener;
import com.bridato.syncdrive.android.ui.nab.model.ContactStats;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils;
import com.bridato.syncdrive.android.ui.util.BaInstalledHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.inject.Inject;
import javax.inject.Provider;

public class StandAloneSlidesHomeScreenFragment extends AbstractBaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener,
        Constants, NabResultHandler, SnapshotView$OnSnapshotViewClickListener, SnapshotView$OnSnapshotViewTypeIconClickListener {

    private static final String TAG = StandAloneSlidesHomeScreenFragment.class.getName();

    /**
     * The single icon handed to the contacts card through setIcons.
     */
    private static final int[] defaultIcons = { R.drawable.co, };

    /**
     * Registered in onCreate and removed in onDestroy, so it keeps recording changes while the
     * fragment is paused; onResume reads and resets its flag.
     */
    private StandAloneSlidesHomeScreenFragment$ContactCountContentObserver rawContactObserver;
    /**
     * Package-private so the observer can set it to null after it unregisters itself.
     */
    StandAloneSlidesHomeScreenFragment$ContactsContentObserver contactsObserver;

    /**
     * Arrays sized 1 in onCreate; index 0 is the contacts card.
     */
    private SnapshotView[] snapshotViews;
    private LinearLayout contentContainer;

    private ListQueryDto[] listQueries;

    /**
     * Marks that no sync time is known; updateLastSyncLabel compares against it with equals to
     * choose the no-sync text.
     */
    private static final Date EPOCH_DATE = new Date(0);

    private TextView lastSyncLabel;
    private ImageView statusIcon;

    private SlidesViewAdapter[] slidesAdapters;

    /**
     * Package-private so the preference runnable can update them; all three are null until
     * onCreateView runs.
     */
    View statusContainer;
    TextView statusText;
    ProgressBar progressBar;

    private LinearLayout errorContainer;
    private TextView errorText;
    private NabSyncServiceHandler nabSyncServiceHandler;

    /**
     * One of 0 to 3, as returned by updateBackupStatus.
     */
    int backupStatus;
    /**
     * Written from the last cursor row in loadContactStats and kept across calls, so a query with
     * no rows leaves the previous counts in place.
     */
    private int pendingCount = 0;
    private int totalCount = 0;
    /**
     * Only ever replaced by a later date, in refreshContactStats and in updateLastSyncLabel.
     */
    private Date lastSyncDate = EPOCH_DATE;
    /**
     * Loaded lazily from the initial_sync_key preference; it stays null until a non-zero value is
     * stored.
     */
    private Date initialSyncDate = null;

    List<String> googleAccounts = null;

    /**
     * Together with the three fields below, used as scratch state by the account loops in
     * loadContactStats.
     */
    HashMap<String, Boolean> accountSyncStates;
    String accountName;
    boolean accountEnabled;
    String mdn;

    @Inject
    NabUtil mNabUtil;

    @Inject
    PreferencesEndPoint mPep;

    @Inject
    AuthenticationStorage mAuthenticationStorage;

    @Inject
    protected NabUiUtils mNabUiUtils;

    @Inject
    SyncUtils mSyncUtils;

    @Inject
    Converter mConverter;

    @Inject
    NabSyncServiceHandlerFactory mNabSyncServiceHandlerFactory;

    @Inject
    BaInstalledHelper mBaInstalledHelper;

    @Inject
    Provider<PackageSignatureHelper> mPackageSignatureHelperProvider;

    @Inject
    PackageNameHelper mPackageNameHelper;

    @Inject
    PreferencesEndPoint mPreferencesEndPoint;
    /**
     * Holds the cached daystoreactivatedv text and the time of the last successful account summary
     * call.
     */
    SharedPreferences chPrefs;
    SharedPreferences googleContactsPrefs;

    @Inject
    SyncConfigurationPrefHelper mSyncConfigurationPrefHelper;

    /**
     * The preference listener and the raw contact observer registered here are removed only in
     * onDestroy.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLog.debug("StandAloneSlidesHomeScreenFragment", "creating SlidesHomeScreenFragment");
        // Newest items first, by versionCreated.
        SortInfoDto sort = new SortInfoDto();
        sort.setField("versionCreated");
        sort.setSortType("desc");

        listQueries = new ListQueryDto[1];
        listQueries[0] = new ListQueryDto();
        listQueries[0].setSorting(sort);
        listQueries[0].setMode(1);
        listQueries[0].setTypeOfItem("CONTACTS");
        snapshotViews = new SnapshotView[1];
        slidesAdapters = new SlidesViewAdapter[1];
        // Registered before any view exists; the posted runnable checks for null views.
        mPreferencesEndPoint.getPreferences().registerOnSharedPreferenceChangeListener(this);
        rawContactObserver = new StandAloneSlidesHomeScreenFragment$ContactCountContentObserver();
        // With notifyForDescendants false, only changes reported for the RawContacts URI itself
        // set the flag, not changes on URIs below it.
        getSherlockActivity().getContentResolver()
                .registerContentObserver(ContactsContract.RawContacts.CONTENT_URI, false, rawContactObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshContactStats();
        updateLastSyncLabel();
        // raw contacts changed while the fragment was not visible
        if (rawContactObserver.changed) {
            registerContactsObserver();
            // Reset after re-registering, so the next resume repeats this only if another change
            // arrived.
            rawContactObserver.changed = false;
        }
    }

    /**
     * With a null container it returns null and leaves every view field null, which the null
     * checks in updateLastSyncLabel, updateBackupStatus and the runnable rely on.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        if (container != null) {
            v = inflater.inflate(R.layout.dd, null);
            contentContainer = (LinearLayout) v.findViewById(R.id.fw);
            statusIcon = (ImageView) v.findViewById(R.id.ap);
            lastSyncLabel = (TextView) v.findViewById(R.id.ar);
            statusContainer = v.findViewById(R.id.ii);
            statusText = (TextView) v.findViewById(R.id.an);
            progressBar = (ProgressBar) v.findViewById(R.id.ij);

            int snapshotViewId = R.id.gm;
            int backupIcon = R.drawable.x;
            int startIcon = R.drawable.co;
            int titleResId = R.string.jh;
            snapshotViews[0] = (SnapshotView) inflater.inflate(R.layout.dh, null);
            snapshotViews[0].setIcons(defaultIcons);
            snapshotViews[0].setId(snapshotViewId);
            snapshotViews[0].setTypeIcon(backupIcon);
            if (startIcon != -1) {
                snapshotViews[0].setStatusIcon(startIcon);
            }
            // The summary is null when the fragment is not attached.
            snapshotViews[0].setSummary(getActivity() != null ? getActivity().getString(titleResId) : null);
            snapshotViews[0].setActive(true);
            errorContainer = (LinearLayout) v.findViewById(R.id.ao);
            errorText = (TextView) v.findViewById(R.id.aq);
            // Passes this fragment as the result handler, so replies arrive in onNabCallSuccess or
            // onNabCallFail.
            nabSyncServiceHandler = mNabSyncServiceHandlerFactory.newNabSyncServiceHandler(this);
            chPrefs = getActivity().getSharedPreferences("ch_prefs", 0);
            // Cached value from the last successful summary; it is null if none has been stored.
            String s = chPrefs.getString("daystoreactivatedv", null);

            setAccountStatusText(mNabUiUtils.getDvAccountStatusCode(getActivity()), s);
            long previousExecuteTime = chPrefs.getLong("GET_ACCOUNT_SUMMARY_LAST_EXECUTED_TIME", 0);
            long currentTime = System.currentTimeMillis();
            // the account summary is requested at most once every 12 minutes
            if (previousExecuteTime != 0
                    && (currentTime - previousExecuteTime) < 720000L) {
                mLog.e(TAG, "Skipping GET_ACCOUNT_SUMMARY because too early");
            } else {
                // Reached when no time is stored (0) or when at least 720000 ms have passed. For
                // example, a stored 1000000 and a current 1600000 give 600000, which is below
                // 720000, so the skip branch above runs instead.
                Map<String, Object> extraData = new HashMap<String, Object>();
                extraData.put("dvDeactivated", true);
                nabSyncServiceHandler.makeServiceCall(NabActions.GET_ACCOUNT_SUMMARY, extraData);
            }
            snapshotViews[0].setAdapterType("CONTACTS");

            for (SnapshotView snapshot : snapshotViews) {
                snapshot.setSnapshotListener(this); // listener
            }
            snapshotViews[0].setVisibility(View.VISIBLE);
            // statusIcon is set by now, so this reads the stored status rather than returning 3.
            // The container is hidden only for status 2, matching the runnable.
            backupStatus = updateBackupStatus(mPreferencesEndPoint.getPreferences());
            if (backupStatus == 2) {
                statusContainer.setVisibility(View.GONE);
            } else {
                statusContainer.setVisibility(View.VISIBLE);
            }
            // Cleared first, so a second onCreateView does not add the card twice.
            contentContainer.removeAllViews();
            if (snapshotViews[0].getVisibility() == View.VISIBLE) {
                contentContainer.addView(snapshotViews[0]);
            }
            refreshContactStats();
            registerContactsObserver();
        }
        return v;
    }

    /**
     * Does nothing when loadContactStats returns null. A positive last-success time moves
     * lastSyncDate forward and leads to the count-based text below. Otherwise the card gets a
     * fixed summary, with an icon chosen from the sync setting and the backup preference, and the
     * count-based block is skipped.
     */
    @SuppressLint("StringFormatMatches")
    public final void refreshContactStats() {
        ContactStats stats = loadContactStats();
        if (stats != null) {
            boolean cantUpdate = false;
            long lastSyncSuccessTime = 0;
            String lastSyncTimeString = stats.getLastSyncSuccessTime();
            int title = R.string.jh;
            int summary = R.string.iP;

            int icon = 0;
            int totalCount = stats.getTotalCount();
            // loadContactStats stores String.valueOf of a long, so "0" lands in the else branch. A
            // value such as "5000" becomes Date(5000), which is adopted only if it is later than
            // the current lastSyncDate.
            if (lastSyncTimeString != null && (lastSyncSuccessTime = Long.parseLong(lastSyncTimeString)) > 0) {
                Date newDate = new Date(lastSyncSuccessTime);
                if (lastSyncDate.before(newDate)) {
                    lastSyncDate = newDate;
                }
            } else {
                if (mSyncConfigurationPrefHelper.isSyncEnabled("contacts.sync")) {
                    if (mApiConfigManager.isContactsBackupStatusSupported()) {
                        int contactsBackupStatus = mPep.getPreferences().getInt("contacts_backup_status", 0);
                        // Maps stored statuses 0 to 3 to icons; any other value, or an unsupported
                        // backup status, leaves icon at 0.
                        switch (contactsBackupStatus) {
                        case 0:
                            icon = R.drawable.dq;
                            break;
                        case 1:
                            icon = R.drawable.cm;
                            break;
                        case 2:
                            icon = R.drawable.N;
                            break;
                        case 3:
                            icon = R.drawable.N;
                            break;
                        default:
                            // Do nothing
                        }
                    }
                    snapshotViews[0].setStatus(getString(summary), icon, true);
                    cantUpdate = true;
                } else {
                    snapshotViews[0].setStatus(getString(title), R.drawable.co, true);
                    cantUpdate = true;
                }
            }
            if (!cantUpdate) {
                String summary2 = null;

                // Status 0 gives icon r, 1 or 2 give N, and any other value keeps the initial cm.
                int status = Integer.valueOf(stats.getLastSyncStatus());
                int image = R.drawable.cm;
                switch (status) {
                case 0:
                    image = R.drawable.r;
                    break;
                case 1:
                    image = R.drawable.N;
                    break;
                case 2:
                    image = R.drawable.N;
                    break;
                default:
                    // Do nothing
                }
                if (mSyncConfigurationPrefHelper.isSyncEnabled("contacts.sync")) {
                    // When both counts are zero, the card gets the empty-state text through
                    // setStatusLine, with the dq icon.
                    if (totalCount == 0 && stats.getPendingCount() == 0) {
                        summary2 = String.format(getString(R.string.iW));
                        snapshotViews[0].setStatusLine(summary2, R.drawable.dq);
                    } else {
                        int pendingRes = R.string.iN;
                        int syncedRes = R.string.iM;
                        // For example, 12 contacts with 3 pending use the pending string formatted
                        // with 12; with 0 pending the synced string is used with 12.
                        if (stats.getPendingCount() > 0) {
                            summary2 = getString(pendingRes, totalCount);
                        } else {
                            summary2 = getString(syncedRes, totalCount);
                        }
                        snapshotViews[0].setStatus(summary2, image, true);
                    }
                } else {
                    // With sync disabled, image becomes H in both cases, even when setStatus is
                    // given co.
                    if (totalCount > 0) {
                        int syncedRes = R.string.iM;
                        summary2 = String.format(getString(syncedRes), totalCount);
                        image = R.drawable.H;
                        snapshotViews[0].setStatus(summary2, image, true);
                    } else {
                        summary2 = getString(R.string.jh);
                        image = R.drawable.H;
                        snapshotViews[0].setStatus(summary2, R.drawable.co, true);
                    }
                }
                // Runs after every branch above, so the final status icon is image even where
                // setStatus or setStatusLine was given another icon.
                snapshotViews[0].setStatusIcon(image);
                snapshotViews[0].setSummary(summary2);
            }
        }
    }

    /**
     * Clearing the field lets registerContactsObserver call this first without unregistering
     * twice.
     */
    private void unregisterContactsObserver() {
        if (contactsObserver != null) {
            contactsObserver.unregisterObserver();
            contactsObserver = null;
        }
    }

    /**
     * Replaces any earlier observer with a new one whose Handler is bound to the calling thread,
     * which is the UI thread when called from onCreateView or onResume. Refreshes are scheduled
     * once without an account and once for each non-null Google account. The observer acts on the
     * first change only, then unregisters itself.
     */
    private void registerContactsObserver() {
        unregisterContactsObserver();
        contactsObserver = new StandAloneSlidesHomeScreenFragment$ContactsContentObserver(new Handler(), this);
        Dataclasses.DataclassStatistics.scheduleRefresh(getSherlockActivity().getContentResolver(), contactsObserver);
        googleAccounts = mNabUtil.getGoogleAccount();
        for (String account : googleAccounts) {
            if (account != null) {
                Dataclasses.DataclassStatistics.scheduleRefresh(getSherlockActivity().getContentResolver(),
                        contactsObserver, account);
            }
        }
    }

    /**
     * Handles only GET_ACCOUNT_SUMMARY, and ignores the result when the fragment is detached or
     * the results are empty. It caches the days value, updates the account text and stamps the
     * execution time, which starts the 12-minute throttle used in onCreateView. When the parsed
     * sign-up object needs provisioning, it broadcasts a logout intent.
     */
    @Override
    public void onNabCallSuccess(NabActions action, Map<String, Object> results) {
        if (getSherlockActivity() != null) {
            switch (action) {
            case GET_ACCOUNT_SUMMARY:
                if (results != null && results.size() > 0) {
                    String s = null;
                    if (results.containsKey("daystoreactivatedv")) {
                        s = (String) results.get("daystoreactivatedv");
                        // commit writes synchronously, so a later onCreateView reads the new
                        // value.
                        chPrefs.edit().putString("daystoreactivatedv", s).commit();
                    }
                    setAccountStatusText(mNabUiUtils.getDvAccountStatusCode(getActivity()), s);
                    chPrefs.edit()
                            .putLong("GET_ACCOUNT_SUMMARY_LAST_EXECUTED_TIME", System.currentTimeMillis())
                            .commit();
                    SignUpObject signUpObj = SignUpObject.parseSignUpGetAccountSummaryResponse(getActivity()
                            .getApplicationContext(), results);
                    if (signUpObj.needProvision) {
                        mLog.debug(TAG, "30 days over, logout is called and user has login again");

                        byte[] certBytes = mPackageSignatureHelperProvider.get().getCertificateBytes();
                        // The action is the app's package name followed by ".LOGOUT", and the
                        // intent carries the certificate bytes and a relogin flag.
                        Intent intentLogout = new Intent(mPackageNameHelper.getPackageName() + ".LOGOUT");
                        intentLogout.putExtra("cert_bytes", certBytes);
                        String relogin = "app_logout_and_relogin";
                        if (relogin != null) {
                            intentLogout.putExtra("app_logout_and_relogin", true);
                        }
                        getActivity().getApplicationContext().sendBroadcast(intentLogout);
                    }
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Failures change nothing, so the stored execution time stays as it was and the next
     * onCreateView may request the summary again.
     */
    @Override
    public void onNabCallFail(NabException error) {
    }

    /**
     * Always makes the error container visible. It picks one of four strings by whether status
     * equals 4548 and whether days is known; when days is known, it is passed as the format
     * argument.
     */
    private void setAccountStatusText(int status, String days) {
        errorContainer.setVisibility(View.VISIBLE);
        if (status == 4548) {
            if (days != null) {
                errorText.setText(getString(R.string.fM, days));
            } else {
                errorText.setText(R.string.fL);
            }
        } else {
            if (days != null) {
                errorText.setText(getString(R.string.fO, days));
            } else {
                errorText.setText(R.string.fN);
            }
        }
    }

    /**
     * The first pass collects the names of accounts marked false in google_contacts_pref, and the
     * statistics query excludes those names. The counts come from the last returned row, with
     * column 0 as the total and column 1 as pending. A ContactStats is built only when the bool
     * resource d is true; otherwise this returns null. In that case refreshContactStats does
     * nothing and a card click opens BackupContactAction.
     */
    private ContactStats loadContactStats() {
        ContactStats stats = null;
        Dataclasses.DataclassStatistics dataclassStatistics = null;
        ArrayList<String> accountslist = new ArrayList<String>();
        googleContactsPrefs = getActivity().getSharedPreferences("google_contacts_pref",
                Context.MODE_PRIVATE);
        // Every value in google_contacts_pref is read as a Boolean by both loops.
        accountSyncStates = (HashMap<String, Boolean>) googleContactsPrefs.getAll();
        if (accountSyncStates != null && accountSyncStates.size() > 0) {
            Iterator<Entry<String, Boolean>> entries = accountSyncStates.entrySet().iterator();
            while (entries.hasNext()) {
                Entry<String, Boolean> entry = entries.next();
                accountName = entry.getKey();
                accountEnabled = entry.getValue();
                mdn = accountName;
                if (!accountEnabled) {
                    accountslist.add(mdn);
                }
            }
        }
        String accountStr = mNabUiUtils.getSelectionArgs(accountslist);
        Cursor dataclassStatisticsCursor = getActivity().getContentResolver().query(
                Dataclasses.DataclassStatistics.CONTENT_URI,
                ContactsInterface.DATACLASS_PROJECTION,
                "account_name NOT IN ("
                        + accountStr + ")", null, null);

        if (dataclassStatisticsCursor != null) {
            try {
                // Each row overwrites both counts, so the last row wins.
                while (dataclassStatisticsCursor.moveToNext()) {
                    pendingCount = dataclassStatisticsCursor.getInt(1);
                    totalCount = dataclassStatisticsCursor.getInt(0);
                }
            } finally {
                dataclassStatisticsCursor.close();
            }
        }
        if (getResources().getBoolean(R.bool.d)) {
            stats = new ContactStats();
            if (accountSyncStates != null && accountSyncStates.size() > 0) {
                // Each entry overwrites dataclassStatistics, so the result comes from whichever
                // entry the HashMap yields last. Enabled accounts are looked up by their own name;
                // disabled ones use the provisioned or device MDN.
                Iterator<Entry<String, Boolean>> entries = accountSyncStates.entrySet().iterator();
                while (entries.hasNext()) {
                    Entry<String, Boolean> entry = entries.next();
                    accountName = entry.getKey();
                    accountEnabled = entry.getValue();
                    mdn = accountName;
                    if (getActivity() != null && accountEnabled) {
                        dataclassStatistics = Dataclasses.DataclassStatistics.getByDataclassName(getActivity()
                                .getContentResolver(), "contacts", mdn);
                    } else {
                        if (mApiConfigManager.useProvisionedMdn()) {
                            mdn = mNabUtil.getProvisionedMdnFromPreferences();
                        } else {
                            mdn = mNabUtil.getDeviceMdn();
                        }
                        dataclassStatistics = Dataclasses.DataclassStatistics.getByDataclassName(getActivity()
                                .getContentResolver(), "contacts", mdn);
                    }
                }
            } else {
                if (mApiConfigManager.useProvisionedMdn()) {
                    mdn = mNabUtil.getProvisionedMdnFromPreferences();
                } else {
                    mdn = mNabUtil.getDeviceMdn();
                }
                dataclassStatistics = Dataclasses.DataclassStatistics.getByDataclassName(getActivity()
                        .getContentResolver(), "contacts", mdn);
            }

            // With no statistics found, the returned stats object has none of these fields set.
            if (dataclassStatistics != null) {
                stats.setLastSyncSuccessTime(String.valueOf(dataclassStatistics.getLastSuccessSyncTime()));
                stats.setLastSyncStatus(String.valueOf(dataclassStatistics.getLastSyncStatus()));
                stats.setPendingCount(pendingCount);
                stats.setTotalCount(totalCount);
            }
        }
        return stats;
    }

    /**
     * Does nothing while detached; otherwise it refreshes adapters and then the card and the
     * label.
     */
    public final void refreshSlides() {
        if (getActivity() != null) {
            for (int i = 0; i < slidesAdapters.length - 1; ++i) {
                final SlidesViewAdapter adapter = slidesAdapters[i];
                if (adapter != null) {
                    adapter.refresh();
                }
            }
            refreshContactStats();
            updateLastSyncLabel();
        }
    }

    /**
     * Undoes the registrations from onCreate and onCreateView, and destroys any adapters.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPreferencesEndPoint != null)
            mPreferencesEndPoint.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
        if (slidesAdapters != null) {
            for (SlidesViewAdapter adapter : slidesAdapters) {
                if (adapter != null)
                    adapter.destroy();
            }
        }
        getSherlockActivity().getContentResolver().unregisterContentObserver(rawContactObserver);
        unregisterContactsObserver();
    }

    /**
     * Tries to load the initial sync date on each call until a non-zero value is stored, and
     * raises lastSyncDate to it when it is later. For example, with lastSyncDate at the epoch and
     * initial_sync_key set to 5000, lastSyncDate becomes Date(5000) and the formatted label is
     * shown. A date still equal to EPOCH_DATE shows the no-sync text.
     */
    final void updateLastSyncLabel() {
        if (getActivity() != null && lastSyncLabel != null) {
            if (initialSyncDate == null) {
                long initialSyncDateSaved = mPep.getLong("initial_sync_key", 0L);
                if (initialSyncDateSaved != 0) {
                    initialSyncDate = new Date(initialSyncDateSaved);
                }
            }
            if (initialSyncDate != null && lastSyncDate.before(initialSyncDate)) {
                lastSyncDate = initialSyncDate;
            }
            if (!lastSyncDate.equals(EPOCH_DATE)) {
                lastSyncLabel.setText(getActivity().getString(R.string.iS, mConverter.formatDate(lastSyncDate)));
            } else {
                lastSyncLabel.setText(R.string.jb);
            }
        }
    }

    /**
     * Acts only while attached, and only when not in restricted mode or when the bool resource d
     * is true. With contacts sync enabled for the contacts card it always opens ContactsViewPager.
     * Otherwise it opens ContactsViewPager if the total count is positive and BackupContactAction
     * if not, passing the adapter type in both cases.
     */
    @Override
    public final void onSnapshotViewClick(SnapshotView snapshotView, String adapterType) {
        if (getActivity() != null && (!mBaseActivityUtils.isRestrictedMode() || getResources().getBoolean(R.bool.d))) {
            boolean syncDataClass = "CONTACTS".equals(adapterType)
                    && mSyncConfigurationPrefHelper.isSyncEnabled("contacts.sync");
            if (!syncDataClass) {
                Bundle extras = new Bundle();
                extras.putString("adapter_type", adapterType);
                extras.putBoolean("is_stand_alone_version", true);
                ContactStats stats = loadContactStats();
                Intent intent = null;
                if (stats != null && stats.getTotalCount() > 0) {
                    intent = new Intent(getActivity(), ContactsViewPager.class);
                } else {
                    intent = new Intent(getActivity(), BackupContactAction.class);
                }
                intent.putExtras(extras);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), ContactsViewPager.class);
                Bundle extras = new Bundle();
                extras.putBoolean("is_stand_alone_version", true);
                intent.putExtras(extras);
                startActivity(intent);
            }
        }
    }

    /**
     * Every change is posted through runOnUiThread, which runs it immediately when already on the
     * UI thread; the runnable decides by key whether to act.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        mLog.debug("StandAloneSlidesHomeScreenFragment", "onSharedPreferenceChanged.called, key: %s", key);
        if (getActivity() != null) {
            getActivity().runOnUiThread(
                    new StandAloneSlidesHomeScreenFragment$1(this, key, preferences));
        }
    }
    
    /**
     * Returns 3 when statusIcon is null, before any view exists. Otherwise it reads
     * contacts_backup_status (default -1), or keeps -1 when backup status is not supported. It
     * maps 2 to 2, 1 to 1, -1 to 0 and anything else, such as 0 or 3, to 3, setting a matching
     * icon. A stored 0 therefore returns 3, which the runnable shows as a visible container with
     * its second message.
     */
    final int updateBackupStatus(SharedPreferences preferences) {
        final int resultBackupStatus;
        if (statusIcon == null) {
            resultBackupStatus = 3;
        } else {
            int cBackupStatus = -1;
            if (mApiConfigManager.isContactsBackupStatusSupported()) {
                cBackupStatus = preferences.getInt("contacts_backup_status", -1);
            }

            // invalidateOptionsMenu exists only from Honeycomb on, and it needs an attached
            // activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }

            if (cBackupStatus == 2) {
                statusIcon.setImageResource(R.drawable.r);
                resultBackupStatus = 2;
            } else if (cBackupStatus == 1) {
                statusIcon.setImageResource(R.drawable.cm);
                resultBackupStatus = 1;
            } else if (cBackupStatus == -1) {
                statusIcon.setImageResource(R.drawable.N);
                resultBackupStatus = 0;
            } else {
                statusIcon.setImageResource(R.drawable.N);
                resultBackupStatus = 3;
            }
        }
        return resultBackupStatus;
    }
}
