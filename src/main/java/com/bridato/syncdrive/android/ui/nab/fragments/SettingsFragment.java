/*
 * Runs a settings screen with a list of setting rows, an online-storage quota meter with an
 * upgrade entry, and a Google endpoint toggle. All of it is backed by a SignUpObject stored in the
 * "ch_prefs" complex preferences under "sign_up_object_13_5". onCreateView builds the rows and,
 * when the time check allows, starts a GET_ACCOUNT_SUMMARY service call. Results return through
 * onNabCallSuccess and onNabCallFail, which update the stored SignUpObject, the settings table and
 * the views. Storage figures arrive as the "onlineStorageUsed" and "onlineStorageAll" preferences,
 * and their change listener refreshes the meter. Many methods reload, change and commit the same
 * stored object, and the signUpObject field is the in-memory copy of it.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.torsavio.android.dsp.log.LogImpl;
import com.torsavio.android.sync.provider.ContactsCloud.Data;
import com.torsavio.android.sync.provider.Settings.SettingsTable;
import com.torsavio.android.wsgModel.contactsCommonObjects.Contact;
import com.torsavio.android.wsgModel.contactsCommonObjects.Telephone;
import com.torsavio.android.wsgModel.contactsCommonObjects.TelephoneTypeEnum;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.StorageMeterTaskFactory;
import com.bridato.syncdrive.android.model.datalayer.store.preferences.PreferencesEndPoint;
import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandlerFactory;
import com.bridato.syncdrive.android.model.nab.Util.ComplexPreferences;
import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.bridato.syncdrive.android.model.nab.Util.NabUtil;
import com.bridato.syncdrive.android.model.nab.model.Feature;
import com.bridato.syncdrive.android.model.nab.model.SignUpObject;
import com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.MobileContentTransfer;
import com.bridato.syncdrive.android.model.util.AccountSummaryUtils;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.bridato.syncdrive.android.model.util.ByteUnit;
import com.bridato.syncdrive.android.model.util.MemoriesUtils;
import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.StorageMeterTask;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.AboutActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ProfileSettings;
import com.bridato.syncdrive.android.ui.gui.activities.UpgradeActivity;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails.MessageType;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractBaseFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.AppVersionFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.WebViewFragment;
import com.bridato.syncdrive.android.ui.nab.GoogleAuthLogin;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;
import com.bridato.syncdrive.android.ui.nab.WifiLogin;
import com.bridato.syncdrive.android.ui.nab.adapters.SettingsAdapter;
import com.bridato.syncdrive.android.ui.nab.model.DataClass;
import com.bridato.syncdrive.android.ui.nab.model.SettingsRow;
import com.bridato.syncdrive.android.ui.nab.util.DevicemangementActivity;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayer;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils;
import com.bridato.syncdrive.android.ui.nab.util.UnitValuePair;
import com.bridato.syncdrive.android.ui.util.BaInstalledHelper;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class SettingsFragment extends AbstractBaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnClickListener, AdapterView.OnItemClickListener, NabResultHandler {
    /**
     * Key in "ch_prefs" read when deciding whether to skip GET_ACCOUNT_SUMMARY; a stored 0 or a
     * missing value means the call is never skipped.
     */
    public static final String GET_ACCOUNT_SUMMARY_LAST_EXECUTED_TIME = "GET_ACCOUNT_SUMMARY_LAST_EXECUTED_TIME";

    /**
     * 120,000 ms: a summary call is skipped when the last one ran less than two minutes ago.
     */
    public static final long GET_ACCOUNT_SUMMARY_REQUEST_INTERVAL_MS = 120 * 1000;

    /**
     * Serves as both the request code for the login activity and the service error code that opens
     * it, so onActivityResult can recognise the credentials round trip.
     */
    private static final int REQUEST_CREDENTIALS = 37;
    /**
     * 60,000 ms: the storage meter task starts only when its last update is at least one minute
     * old.
     */
    private static final long STORAGE_METER_MIN_UPDATE_INTERVAL_MS = 60 * 1000;

    static final String TAG = SettingsFragment.class.getName();

    /**
     * Set in onAttach and cleared in onDetach; methods that use it assume the fragment is
     * attached.
     */
    private NabSettingsActivity mActivity;
    private SharedPreferences mPrefs;

    @Inject
    AuthenticationStorage mAuthenticationStorage;

    @Inject
    Log mLog;

    @Inject
    StorageMeterTaskFactory mStorageMeterTaskFactory;

    @Inject
    NabUtil mNabUtil;

    @Inject
    PreferencesEndPoint mPep;

    @Inject
    MemoriesUtils mMemoriesUtils;

    @Inject
    NabUiUtils mNabUiUtils;

    @Inject
    SyncConfigurationPrefHelper mSyncConfigurationPrefHelper;

    @Inject
    MobileContentTransfer mobileContentTransfer;

    @Inject
    SpanTokensHelper mSpanTokensHelper;

    @Inject
    BaInstalledHelper mBaInstalledHelper;

    @Inject
    DialogFactory mDialogFactory;

    @Inject
    ErrorDisplayFactory mErrorDisplayFactory;

    @Inject
    NabSyncServiceHandlerFactory mNabSyncServiceHandlerFactory;

    @Inject
    ToastFactory mToastFactory;

    private ProgressBar mQuotaBar;
    private ProgressBar mGoogleProgress;
    private TextView mUpgradeText;
    private Button mUpgradeButton;

    private View mTopBar;
    TextView mTextCurrentUsage;

    ToggleButton mgoogleToggleButton;
    RelativeLayout googleToggleButtonLayout;
    private ProgressDialog progressDialog;
    ErrorDisplayer errorDisplayer;

    /**
     * Row titles come from one of two string arrays, and a title's array index doubles as the row
     * id that onItemClick switches on.
     */
    String[] settings;
    /**
     * In-memory copy of the stored SignUpObject. onResume, fillInOnlineStorageMeterBar and the
     * summary handler replace it from preferences, so an edit survives only if it is committed.
     */
    SignUpObject signUpObject;
    private SettingsAdapter settingsAdapter;
    /**
     * Email waiting on the UPDATEACCOUNT call; onNabCallSuccess writes it to the settings table
     * once the call succeeds.
     */
    private String emailAdr;
    private NabSyncServiceHandler syncServiceHandler;
    /**
     * Action replayed after a credentials login. onCreateView sets it to GET_ACCOUNT_SUMMARY for
     * active accounts and onEmailAdressUpdated sets it to UPDATEACCOUNT; the Google toggle calls
     * do not change it.
     */
    private NabActions currentNabActions = null;

    /**
     * Read from a boolean resource in onCreateView. When true, account changes go through service
     * calls; otherwise they are stored locally.
     */
    private boolean mMakeNabCall = false;
    /**
     * Holds the same SettingsRow objects as the adapter's array, so clearing selected here also
     * clears it in the list.
     */
    private List<SettingsRow> settings_data = null;
    /**
     * Built in handleGoogleAuth and reset to null at the start of each handled GET_GOOGLE_ENDPOINT
     * result.
     */
    private String launchGoogleURL = null;

    @Override
    public void onStart() {
        super.onStart();

        // Deactivated accounts get no storage refresh. Otherwise the runnable still limits
        // refreshes to one task per minute.
        if (!isAccountDeactivated()) {
            mStorageUpdateRequestRunnable.run();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloaded from preferences on every resume, replacing whatever in-memory copy was held
        // before.
        signUpObject = ComplexPreferences.getComplexPreferences(getActivity().getApplicationContext(), "ch_prefs",
                Context.MODE_PRIVATE).getObject("sign_up_object_13_5", SignUpObject.class);

        // The check also sets up the upgrade text or button and the meter visibility. The bar is
        // filled only when a SignUpObject exists, because setProgressBarQuota dereferences it.
        if (isQuotaDisplayedIfFeatureIsNotThere()) {
            mTextCurrentUsage.setText(getCurrentQuotaUsageText());
            if(signUpObject != null){
                setProgressBarQuota();
            }

            // Make a request to update content from server
            mStorageUpdateRequestRunnable.run();
        }
    }

    @Override
    public void onPause() {
        // Pending posts of the request runnable are dropped only when the activity is finishing,
        // not on an ordinary pause.
        if (getActivity().isFinishing()) {
            mStorageUpdateHandler.removeCallbacks(mStorageUpdateRequestRunnable);
        }
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This branch needs three things: the login request code, a successful result and
        // service-call mode. The action to replay returns in the "service_call" extra that
        // onNabCallFail put in.
        if ((requestCode == REQUEST_CREDENTIALS) && (resultCode == Activity.RESULT_OK) && mMakeNabCall) {
            HashMap<String, Object> params = null;
            // valueOf throws IllegalArgumentException if the extra does not name a NabActions
            // constant.
            NabActions action = NabActions.valueOf(data.getStringExtra("service_call"));
            switch (action) {
            // Only UPDATEACCOUNT gets parameters (the pending email); every other action is
            // replayed with null parameters.
            case UPDATEACCOUNT:
                params = new HashMap<String, Object>();
                params.put("email", emailAdr);
                signUpObject = ComplexPreferences.getComplexPreferences(mActivity.getApplicationContext(),
                        "ch_prefs", Context.MODE_PRIVATE).getObject("sign_up_object_13_5",
                                SignUpObject.class);
                break;
            }
            syncServiceHandler.makeServiceCall(action, params);
        } else {
            // These results come from GoogleAuthLogin, started with request code 10 in
            // handleGoogleAuth. Success stores the endpoint as provisioned (1); the three listed
            // codes and a cancel store it as not provisioned (0).
            if (resultCode == GoogleAuthLogin.RESULT_GOOGLE_AUTH_OK) {
                mNabUtil.updateGoolgeEnpointSettings(1);
                getActivity().setResult(Activity.RESULT_OK);
            } else if (resultCode == 2002
                    || resultCode == 2003
                    || resultCode == 2004) {
                mNabUtil.updateGoolgeEnpointSettings(0);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                mNabUtil.updateGoolgeEnpointSettings(0);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
        // Runs on every path, so the toggle always ends up matching the stored provisioning state,
        // even after a tap that did not take effect.
        mgoogleToggleButton.setChecked(mNabUtil.isGoogleEndPointProvisioned());
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView.
        mPep.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Picks the upgrade message, shows it as a button or a link, and decides whether the quota
     * meter is shown. Callers use the return value to decide whether to fill the meter.
     */
    final boolean isQuotaDisplayedIfFeatureIsNotThere() {
        int messageId = R.string.rE;
        boolean isAccountDeactivated = isAccountDeactivated();
        if (isAccountDeactivated) {
            return false;
        }
        // When the current feature code matches the last entry of the sorted features, the pX
        // message replaces the default rE one.
        if ((signUpObject != null) && (signUpObject.features.size() > 0)){
            List<Feature> featuresList = signUpObject.getSortedFeatures();
            if (featuresList.get(signUpObject.features.size() - 1).featureCode.equals(signUpObject.featureCode)) {
                messageId = R.string.pX;
            }
        }
        // The aC flag chooses a plain button over an inline link; both read the "##" token that
        // marks the link text.
        if (getActivity().getResources().getBoolean(R.bool.aC)) {
            enableUpgradeButton(messageId, "##");
        } else {
            enableHyperLinkAndDisableButton(messageId, "##");
        }
        // The meter is shown when all of these hold: a SignUpObject exists, its used size is
        // non-zero, the total is known (not -1), and there is an existing feature or the app is in
        // local mode.
        if ((signUpObject != null) && ((signUpObject.getExistingFeature() != null) || !mMakeNabCall)
                && (signUpObject.sizeSelected != 0)
                && (mPep.getLong("onlineStorageAll", -1) != -1)) {
            mTextCurrentUsage.setVisibility(View.VISIBLE);
            mQuotaBar.setVisibility(View.VISIBLE);
            return true;
        } else if (!isUpgradeDisplayEnabled() && mPep.getLong("onlineStorageAll", -1) != -1
                && signUpObject != null && signUpObject.sizeSelected != 0) {
            // With upgrades disabled the meter can count as displayed even though this branch
            // changes no visibility.
            return true;
        }
        // Every other case hides the usage text and bar and reports false.
        mTextCurrentUsage.setVisibility(View.GONE);
        mQuotaBar.setVisibility(View.GONE);
        return false;
    }

    private boolean isAccountDeactivated() {
        return mAuthenticationStorage.isAccountDeactivated();
    }

    private void enableHyperLinkAndDisableButton(int messageId, String token) {
        String message = getString(messageId);
        // The text between the tokens gets colour, underline, bold and a click span that leads to
        // onClick.
        CharSequence upgradeMessage = mSpanTokensHelper.applySpans(message, token, new ForegroundColorSpan(getResources()
                .getColor(R.color.r)), new UnderlineSpan(), new StyleSpan(Typeface.BOLD),
                new UpgradeClickableSpan());
        mUpgradeText.setText(upgradeMessage);
        // Without this movement method the ClickableSpan would receive no taps.
        mUpgradeText.setMovementMethod(LinkMovementMethod.getInstance());
        mUpgradeText.setVisibility(View.VISIBLE);
        mUpgradeButton.setVisibility(View.GONE);
    }

    private void enableUpgradeButton(int messageId, String token) {
        // A button carries no link, so the tokens are removed and the text is shown plainly.
        CharSequence upgradeMessage = mSpanTokensHelper.stripTokens(getActivity().getString(messageId), token);
        mUpgradeButton.setText(upgradeMessage);

        mUpgradeButton.setOnClickListener(this);
        mUpgradeButton.setVisibility(View.VISIBLE);
        mUpgradeText.setVisibility(View.GONE);
    }

    private void showCannotUpgradeDialog(String title, String message) {
        mNabUiUtils.showAlertDialog(getSherlockActivity(), MessageType.INFORMATION, message, title, null, null,
                getString(R.string.ni), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast runs before super.onAttach, so a host that is not a NabSettingsActivity fails
        // at once with ClassCastException.
        mActivity = (NabSettingsActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(final LayoutInflater inf, final ViewGroup container,final Bundle savedInstanceState) {
        final LayoutInflater inflater = inf.cloneInContext(getActivity().getApplicationContext());
        final View view = inflater.inflate(R.layout.cS, null);

        // Read before the SignUpObject is loaded, because it decides whether a missing object gets
        // created.
        mMakeNabCall = getResources().getBoolean(R.bool.ap);

        mTextCurrentUsage = (TextView)view.findViewById(R.id.lD);
        mQuotaBar = (ProgressBar) view.findViewById(R.id.jr);

        mGoogleProgress = (ProgressBar) view.findViewById(R.id.fg);
        // Registered here and unregistered in onDestroy. Changes to the two storage keys refresh
        // the meter.
        mPep.getPreferences().registerOnSharedPreferenceChangeListener(this);

        ComplexPreferences complexPreferences = getComPreferences();
        signUpObject = complexPreferences.getObject("sign_up_object_13_5", SignUpObject.class);
        // In local mode a blank SignUpObject is created and committed, so later code such as
        // onEmailAdressUpdated can rely on one existing.
        if(signUpObject == null && !mMakeNabCall){
            signUpObject = new SignUpObject();
            complexPreferences.putObject("sign_up_object_13_5", signUpObject);
            complexPreferences.commit();
        }

        mTopBar = view.findViewById(R.id.mj);

        // The used size is copied into the object but not committed here. When the size is
        // unknown, the top bar is hidden.
        long onlineStorageUsedBytes = mPep.getLong("onlineStorageUsed", -1);
        if((onlineStorageUsedBytes != -1) && (signUpObject != null)){
            signUpObject.sizeSelected = onlineStorageUsedBytes;
        } else{
            mTopBar.setVisibility(View.GONE);
        }
        mUpgradeButton = (Button) view.findViewById(R.id.lB);
        mUpgradeText = (TextView) view.findViewById(R.id.lC);

        googleToggleButtonLayout = (RelativeLayout) view.findViewById(R.id.fi);
        mgoogleToggleButton = (ToggleButton) view.findViewById(R.id.fh);

        // The az flag shows the Google toggle, but hideGoogleEndpoint is checked second and hides
        // it again, so the API config wins.
        if (getResources().getBoolean(R.bool.az)) {
            googleToggleButtonLayout.setVisibility(View.VISIBLE);
        }
        if (mApiConfigManager.hideGoogleEndpoint()) {
            googleToggleButtonLayout.setVisibility(View.GONE);
        }

        if (mNabUtil.isGoogleEndPointProvisioned()) {
            mgoogleToggleButton.setChecked(true);
        } else {
            mgoogleToggleButton.setChecked(false);
        }

        // Called only for its effects on the upgrade view and the meter visibility; the result is
        // not used here.
        isQuotaDisplayedIfFeatureIsNotThere();

        if (getResources().getBoolean(R.bool.F)) {
            settings = getResources().getStringArray(R.array.m);
        } else {
            settings = getResources().getStringArray(R.array.n);
        }

        // The am flag hides the top bar here and, in the loop below, the row at index 3.
        boolean topBar = getResources().getBoolean(R.bool.am);
        if (!topBar) {
            mTopBar.setVisibility(View.GONE);
        }
        settings_data = new ArrayList<SettingsRow>();

        boolean isTwoPane = mActivity.isTwoPane();
        // Each kept row takes its array index as its id, so ids still match the onItemClick cases
        // when earlier rows are skipped. Index 0 is never skipped.
        for (int i = 0; i < settings.length; i++) {
            // Index 3 is skipped without the top bar or when the Google endpoint is hidden. Index
            // 5 is skipped in two-pane mode, index 4 when profile settings are off, and index 1
            // for a deactivated account.
            if (((!topBar || mApiConfigManager.hideGoogleEndpoint()) && (i == 3)) || ((isTwoPane) && (i == 5))
                    || (!mApiConfigManager.isProfileSettingEnabled() && (i == 4))
                    || (mAuthenticationStorage.isAccountDeactivated() && (i) == 1)) {
                continue;
            } else {
                settings_data.add(new SettingsRow(i, settings[i]));
            }
        }

        // Two-pane layouts add fixed ids 101 to 103 for terms, privacy policy and app version. The
        // first two are added only when their URL is set.
        if (isTwoPane) {
            if (!TextUtils.isEmpty(mApiConfigManager.getTermsAndConditionsUrl())) {
                settings_data.add(new SettingsRow(101, getString(R.string.rY)));
            }
            if (!TextUtils.isEmpty(mApiConfigManager.getPrivacyPolicyUrl())) {
                settings_data.add(new SettingsRow(102, getString(R.string.nT)));
            }
            settings_data.add(new SettingsRow(103, getString(R.string.aB)));
        }

        DataClass[] dataClasses = DataClass.getDataClasses(mActivity, mApiConfigManager, mNabUtil,
                mBaInstalledHelper, mBaseActivityUtils, mAuthenticationStorage);

        // The adapter gets an array copy of the list, but it holds the same row objects.
        SettingsRow[] dataArr = new SettingsRow[settings_data.size()];
        settings_data.toArray(dataArr);

        settingsAdapter = new SettingsAdapter(mActivity, mLog, R.layout.cQ, dataArr, dataClasses);

        // Populate buddy mobile number.
        settingsAdapter.setBuddyMobNo(mNabUtil.getBuddyProfileMobileNumber(mNabUtil
                .getProfileContactId()));

        ListView lv = (ListView) view.findViewById(android.R.id.list);

        lv.setAdapter(settingsAdapter);

        lv.setOnItemClickListener(this);
        mgoogleToggleButton.setOnClickListener(this);

        // The handler reports results back to this fragment through NabResultHandler.
        syncServiceHandler = mNabSyncServiceHandlerFactory.newNabSyncServiceHandler(this);
        if (isAccountDeactivated()) {
            mTopBar.setVisibility(View.GONE);
        } else {
            currentNabActions = NabActions.GET_ACCOUNT_SUMMARY;
            mPrefs = mActivity.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
            if (mMakeNabCall) {
                // Example: a last run at 1,000,000 ms and a current time of 1,090,000 ms differ by
                // 90,000 ms, which is below 120,000, so the call is skipped and the toggle is
                // shown. At 1,130,000 ms the call goes out and a spinner replaces the toggle until
                // a result arrives.
                long summaryLastExecutedTime = mPrefs.getLong(GET_ACCOUNT_SUMMARY_LAST_EXECUTED_TIME, 0);
                long timeNow = System.currentTimeMillis();
                if (summaryLastExecutedTime != 0 && (timeNow - summaryLastExecutedTime < GET_ACCOUNT_SUMMARY_REQUEST_INTERVAL_MS)) {
                    showGoogleToggleButton();
                    mLog.e(TAG, "Skipping GET_ACCOUNT_SUMMARY because too early");
                } else {
                    // make a NAB call
                    syncServiceHandler.makeServiceCall(NabActions.GET_ACCOUNT_SUMMARY, null);
                    showGoogleProgress();
                }
            }
        }
        // select data classes right here
        if (mActivity.isTwoPane()) {
            // Two-pane mode opens the data classes pane at once. Position 0 always holds id 0,
            // because index 0 is never filtered.
            SettingsRow settingsRow = settingsAdapter.getItem(0);
            settingsRow.selected = true;
            showDataClassesSettingsDialog(settingsRow);
        }
        return view;
    }

    /**
     * Asks for the Google endpoint status only when the az flag is set. The result lands in the
     * GET_GOOGLE_ENDPOINT case of onNabCallSuccess.
     */
    private void checkIfGoogleIsRequiredAndCallGoogleEndPoint() {
        boolean isGoogle = getResources().getBoolean(R.bool.az);
        if (isGoogle) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("googleEndpointStatus", true);
            syncServiceHandler.makeServiceCall(NabActions.GET_GOOGLE_ENDPOINT, params);
        }
    }

    /**
     * Needs an attached fragment, because it reads mActivity.
     */
    final ComplexPreferences getComPreferences() {
        return ComplexPreferences.getComplexPreferences(mActivity.getApplicationContext(), "ch_prefs",
                Context.MODE_PRIVATE);
    }

    @Override
    public void onDestroyView() {
        mMemoriesUtils.cleanUp();
        super.onDestroyView();
    }

    /**
     * Builds the usage text. Callers use it only after isQuotaDisplayedIfFeatureIsNotThere
     * returned true, which requires a stored total.
     */
    final String getCurrentQuotaUsageText() {
        String quotaString = "";
        if (signUpObject != null) {
            long sizeAll = mPep.getLong("onlineStorageAll", -1);
            UnitValuePair currentUsage = UnitValuePair.truncateSize(Math.round((double) signUpObject.sizeSelected));
            UnitValuePair totalAvailable = UnitValuePair.truncateSize(Math.round((double) sizeAll));
            // A used size above the total is clamped to the total and committed, so the text never
            // shows more used than available.
            if (Math.round((double) signUpObject.sizeSelected) > Math.round((double) sizeAll)) {
                signUpObject.sizeSelected = sizeAll;
                ComplexPreferences complexpreferences = getComPreferences();
                complexpreferences.putObject("sign_up_object_13_5", signUpObject);
                complexpreferences.commit();
                currentUsage = UnitValuePair.truncateSize(Math.round((double) signUpObject.sizeSelected));
            }

            // Always show 0 decimals.
            totalAvailable.setForceNoDecimals(true);

            // Only show 0 decimals if we're not showing in GB.
            if (!currentUsage.getUnit().equals(ByteUnit.GIGA_BYTES)) {
                currentUsage.setForceNoDecimals(true);
            }
            // Even when decimals are allowed, the used size is never shown in bytes or kilobytes.
            currentUsage.setForceNoBytesOrKBytes(true);
            // The 0 passed in is what comes back when either truncated value is zero.
            long percent = calculatePercentage(currentUsage, totalAvailable, sizeAll, 0);
            quotaString = getResources().getString(R.string.pY, currentUsage.toString(),
                    totalAvailable.toString(), String.valueOf(percent) + "%");
        }
        return quotaString;
    }

    /**
     * Rounds used over total to a whole percent and caps it at 100. For example, 3,000,000,000
     * used of 5,000,000,000 gives 60, and 6,000,000,000 used would give 120, capped to 100.
     */
    private long calculatePercentage(UnitValuePair currentUsage, UnitValuePair totalAvailable, long sizeAll,
            long percent) {
        // The test uses the truncated display values, so a usage displayed as zero returns the
        // percent passed in.
        if (currentUsage.getValue() > 0 && totalAvailable.getValue() > 0) {
            percent = Math.round(100.0 * signUpObject.sizeSelected / sizeAll);
            if (percent > 100) {
                percent = 100;
            }
        }
        return percent;
    }

    final void setProgressBarQuota() {
        // Bytes are divided by 1024 to keep the bar range in an int: 5,368,709,120 bytes gives a
        // max of 5,242,880. A missing total of -1 becomes 0 through integer division.
        mQuotaBar.setMax((int) (mPep.getLong("onlineStorageAll", -1) / 1024));
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Reset the progress first on pre-ICS devices.
            mQuotaBar.setProgress(0);
        }

        // Needs a non-null signUpObject. The used size uses the same 1024 scale as the max.
        mQuotaBar.setProgress((int) (signUpObject.sizeSelected / 1024));
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
        // resets all item state to false
        for (SettingsRow row : settings_data) {
            row.selected = false;
        }
        // Selection is cleared on every click but set again only in two-pane mode, where it marks
        // the row whose pane is open.
        SettingsRow row = settingsAdapter.getItem(pos);

        if (mActivity.isTwoPane()) {
            row.selected = true;
        }
        // Dispatch goes by row id, not position: if index 3 was skipped, position 3 holds id 4.
        switch (row._id) {
        case 0:
            showDataClassesSettingsDialog(row);
            break;
        case 1:
            showNetworkSettingsDialog(row);
            break;
        case 2:
            showIntervalSettingsDialog(row);
            break;
        case 3:
            showEmailSettingsDialog(row);
            break;
        case 4:
            // Either path finishes this activity after starting the profile screen or its
            // introduction.
            if (mNabUtil.isUserProfileExist()) {
                Intent intent = new Intent(getActivity(), ProfileSettings.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("intent.from.setting", "intent.from.setting.value");
                startActivity(intent);
                getActivity().finish();
            } else {
                mActivityLauncher.launchProfileIntroduction(getActivity());
                getActivity().finish();
            }
            break;
        case 5:
            showAboutActivity(row);
            break;
        case 6:
            Intent devicemangeIntent = new Intent(getActivity(), DevicemangementActivity.class);
            startActivity(devicemangeIntent);
            break;
        case 101:
            showWebViewFragment(row, mApiConfigManager.getTermsAndConditionsUrl());
            break;
        case 102:
            showWebViewFragment(row, mApiConfigManager.getPrivacyPolicyUrl());
            break;
        case 103:
            showAppVersion(row);
            break;
        }
        // Redraws the list so the selection change above shows.
        settingsAdapter.notifyDataSetChanged();
    }

    private void showAboutActivity(SettingsRow row) {
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        startActivity(intent);
    }

    private void showDataClassesSettingsDialog(SettingsRow cur_item) {
        // Two-pane mode swaps the pane into the kq container. Single-pane mode shows a dialog
        // whose title has "back up" replaced by "Back Up ".
        if (mActivity.isTwoPane()) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.kq, new SettingsDataclassesDialog(),
                            SettingsDataclassesDialog.class.getName()).commit();
        } else {
            SettingsDataclassesDialog dialog = new SettingsDataclassesDialog(
                    (cur_item.title.replace("back up", "Back Up ")));
            dialog.show(mActivity);
        }
    }

    private void showWebViewFragment(SettingsRow cur_item, String link) {
        // Does something only in two-pane mode; rows 101 to 103 exist only in that mode.
        if (mActivity.isTwoPane()) {
            Bundle extras = new Bundle();
            extras.putString(WebViewFragment.ARG_URL, link);

            WebViewFragment webViewFragment = new WebViewFragment();
            webViewFragment.setArguments(extras);

            getFragmentManager().beginTransaction()
                    .replace(R.id.kq, webViewFragment, WebViewFragment.class.getName())
                    .commit();
        }
    }

    private void showAppVersion(SettingsRow row) {
        if (mActivity.isTwoPane()) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.kq, new AppVersionFragment(), AppVersionFragment.class.getName())
                    .commit();
        }
    }

    /**
     * Swaps in the new data class states, then redraws the list.
     */
    public void onDataClassSettingUpdated(DataClass[] dEP) {
        settingsAdapter.swapDataClass(dEP);
        settingsAdapter.notifyDataSetChanged();
    }

    private void showNetworkSettingsDialog(SettingsRow cur_item) {
        if (mActivity.isTwoPane()) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.kq, new SettingsNetworkDialog(),
                            SettingsNetworkDialog.class.getName()).commit();
        } else {
            SettingsNetworkDialog dialog = new SettingsNetworkDialog(cur_item.title.replace(
                    "back up", "Back Up "));
            dialog.show(mActivity);
        }
    }

    /**
     * Redraws the list and shows the pV message as a short toast.
     */
    public void onNetworkSettingUpdated() {
        settingsAdapter.notifyDataSetChanged();
        mToastFactory.makeText(getString(R.string.pV), Toast.LENGTH_SHORT).show();
    }

    private void showIntervalSettingsDialog(SettingsRow cur_item) {
        if (mActivity.isTwoPane()) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.kq, new SettingsIntervalDialog(),
                            SettingsIntervalDialog.class.getName()).commit();
        } else {
            SettingsIntervalDialog dialog = new SettingsIntervalDialog(cur_item.title.replace(
                    "back up", "Back Up "));
            dialog.show(mActivity);
        }
    }

    public void onIntervalSettingUpdated() {
        settingsAdapter.notifyDataSetChanged();
        mToastFactory.makeText(getString(R.string.pT), Toast.LENGTH_SHORT).show();
    }

    private void showEmailSettingsDialog(SettingsRow cur_item) {
        if (mActivity.isTwoPane()) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.kq, new SettingsEmailDialog(),
                            SettingsEmailDialog.class.getName()).commit();
        } else {
            // In single-pane mode the p flag suppresses the email dialog entirely.
            if (mActivity.getResources().getBoolean(R.bool.p)) {
                return;
            }
            SettingsEmailDialog dialog = new SettingsEmailDialog(cur_item.title.replace(
                    "address", "Address "));
            dialog.show(mActivity);
        }
    }

    /**
     * Returns false and shows a toast only for an empty or invalid address. Otherwise it returns
     * true, whether the change is sent to the server or stored locally.
     */
    public boolean onEmailAdressUpdated(String newEmailAdr) {
        if (TextUtils.isEmpty(newEmailAdr) || !mNabUiUtils.isValidEmailValid(newEmailAdr)) {
            mToastFactory.makeText(getString(R.string.pZ), Toast.LENGTH_SHORT).show();
            return false;
        }

        emailAdr = newEmailAdr;
        // Service mode waits for onNabCallSuccess before storing anything. UPDATEACCOUNT is also
        // recorded as the action to replay after a credentials login.
        if (mMakeNabCall) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("email", emailAdr);
            showProgressDialog("Updating Account");
            currentNabActions = NabActions.UPDATEACCOUNT;
            syncServiceHandler.makeServiceCall(NabActions.UPDATEACCOUNT, params);
        } else {
            // Local mode writes the settings table and the SignUpObject at once. signUpObject is
            // non-null here because onCreateView creates one in this mode.
            ComplexPreferences complexpres = ComplexPreferences.getComplexPreferences(getSherlockActivity()
                    .getApplicationContext(), "ch_prefs", Context.MODE_PRIVATE);
            ContentValues values = new ContentValues();
            values.put("name", "email.address");
            values.put("value", emailAdr);
            SettingsTable.updateSettingByName(getActivity().getContentResolver(),
                    "email.address", values);
            settingsAdapter.notifyDataSetChanged();
            this.signUpObject.email = emailAdr;
            complexpres.putObject("sign_up_object_13_5", signUpObject);
            complexpres.commit();
            mToastFactory.makeText(getString(R.string.gj), Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    @Override
    public void onNabCallSuccess(NabActions action, Map<String, Object> hashmap) {

        // Results that arrive after the fragment detached are dropped.
        if (getSherlockActivity() == null) {
            return;
        }

        // Closes any spinner from showProgressDialog, whatever the action.
        mDialogFactory.dismissDialog(getActivity(), progressDialog);

        ComplexPreferences complexpres = ComplexPreferences.getComplexPreferences(getSherlockActivity()
                .getApplicationContext(), "ch_prefs", Context.MODE_PRIVATE);
        ContentValues values = new ContentValues();
        switch (action) {
        case UPDATEACCOUNT:
            values.put("name", "email.address");
            values.put("value", emailAdr);
            SettingsTable.updateSettingByName(getActivity().getContentResolver(),
                    "email.address", values);
            settingsAdapter.notifyDataSetChanged();
            // The null check guards only the email assignment; the commit below runs either way.
            if (this.signUpObject != null) {
                this.signUpObject.email = emailAdr;
            }
            complexpres.putObject("sign_up_object_13_5", signUpObject);
            complexpres.commit();
            mToastFactory.makeText(getString(R.string.gj), Toast.LENGTH_SHORT).show();
            break;

        case GET_ACCOUNT_SUMMARY:
            // A null or empty result map leaves everything unchanged.
            if ((hashmap != null) && ((hashmap.size()) > 0)) {

                ArrayList<Feature> featureCards = new ArrayList<Feature>();
                if (hashmap.containsKey("available_feature_codes")) {
                    Hashtable<String, Object> features = (Hashtable) hashmap
                            .get("available_feature_codes");
                    if (features != null) {
                        if (features.size() > 0) {
                            AccountSummaryUtils.addAvailableFeatures(featureCards, features);
                        }
                    }
                }

                String currentFeatureKey = AccountSummaryUtils.getCurrentFeatureCode(hashmap);

                boolean isNewAccount = false;
                // This local shadows the field. A stored object only has its features and current
                // code replaced; a missing one is created from the "lcid" preference and marked as
                // a new account.
                SignUpObject signUpObject = complexpres
                        .getObject("sign_up_object_13_5", SignUpObject.class);
                if (signUpObject != null) {
                    signUpObject.features = featureCards;
                    signUpObject.featureCode = currentFeatureKey;
                } else {
                    isNewAccount = true;
                    signUpObject = new SignUpObject(this.getActivity()
                        .getSharedPreferences("ch_prefs", Context.MODE_PRIVATE)
                        .getString("lcid", null), false, currentFeatureKey, featureCards);
                }

                // Copies a returned email into the object and the settings table before the object
                // is committed.
                updateSettingsTableWithEmail(hashmap, values, signUpObject);

                complexpres.putObject("sign_up_object_13_5", signUpObject);
                complexpres.commit();
                // In the test below, an existing account skips
                // isQuotaDisplayedIfFeatureIsNotThere. For a new account it runs, with its view
                // changes, and a displayed meter is then refreshed through mStorageUpdateRunnable
                // instead.
                this.signUpObject = signUpObject;
                // Trigger a refresh of any displayed quota meter.
                if (!isNewAccount || !isQuotaDisplayedIfFeatureIsNotThere()) {
                    // Applies the latest used size and commits again. It then fills the meter if
                    // the meter should show, and makes the top bar visible.
                    long onlineStorageUsedBytes = mPep.getLong("onlineStorageUsed", -1);
                    if(onlineStorageUsedBytes != -1){
                        this.signUpObject.sizeSelected = onlineStorageUsedBytes;
                    }
                    complexpres.putObject("sign_up_object_13_5", this.signUpObject);
                    complexpres.commit();
                    if (isQuotaDisplayedIfFeatureIsNotThere()) {
                        mTextCurrentUsage.setText(getCurrentQuotaUsageText());
                        setProgressBarQuota();
                    }
                    if (mTopBar != null) {
                        mTopBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Refresh the quota meter
                    getActivity().runOnUiThread(mStorageUpdateRunnable);
                }

                settingsAdapter.notifyDataSetChanged();
                // Chains a Google endpoint status request after the summary when the az flag is
                // set.
                if (getResources().getBoolean(R.bool.az)) {
                    checkIfGoogleIsRequiredAndCallGoogleEndPoint();
                }
            }
            break;
        case GET_GOOGLE_ENDPOINT:

            mLog.e(TAG, "launchGoogleURL %s", launchGoogleURL);
            // The provisioning state changes only when az is set and the endpoint is not hidden.
            // The toggle is shown again in every case.
            if (getResources().getBoolean(R.bool.az) && !mApiConfigManager.hideGoogleEndpoint() ) {
                launchGoogleURL = null;
                // An answer about whether the endpoint exists sets the stored state directly.
                // Otherwise an auth_url starts the Google login flow.
                if (hashmap.containsKey("PARAM_IS_GOOGLE_ENDPOINT_EXISTS ")) {
                    boolean isEndPointExist = (Boolean) hashmap.get(
                            "PARAM_IS_GOOGLE_ENDPOINT_EXISTS ");
                    if (isEndPointExist) {
                        mNabUtil.updateGoolgeEnpointSettings(1);
                    } else {
                        mNabUtil.updateGoolgeEnpointSettings(0);
                    }
                } else if (hashmap.containsKey("auth_url")) {
                    handleGoogleAuth(hashmap);
                }
            }
            showGoogleToggleButton();

            break;
        case DELETE_GOOGLE_ENDPOINT:
            mLog.e(TAG, "DELETE_GOOGLE_ENDPOINT:");
            mNabUtil.updateGoolgeEnpointSettings(0);
            break;
        case BUDDY_GET_PREFERENCE:
            // "on" in any letter case enables buddy sync, and any other non-empty value disables
            // it. A null or empty status skips the profile step as well.
            String status = (String) hashmap.get("buddystatus");
            mLog.e(TAG, "BUDDY_GET_PREFERENCE: status %s", status);
            if ((status != null) && (status.length() > 0)) {
                if (status.equalsIgnoreCase("on")) {
                    mNabUtil.updateBuddySyncStatus(true);
                } else {
                    mNabUtil.updateBuddySyncStatus(false);
                }

                // Profile data marked dirty is uploaded; when there is none, the profile is
                // fetched instead. The cursor is closed on both paths.
                Cursor c = mNabUtil.getProfileDataExistWithDirtyFlag();

                if ((c != null) && (c.getCount() > 0)) {
                    sendProfileToServer(c);
                } else {
                    syncServiceHandler.makeServiceCall(NabActions.GET_PROFILE_CONTACT, null);
                }
                if (c != null) {
                    c.close();
                }

            }
            break;
        }

    }

    /**
     * Changes the passed object and the settings table only when the result carries an email. The
     * caller commits the object.
     */
    private void updateSettingsTableWithEmail(Map<String, Object> hashmap, ContentValues values,
            SignUpObject signUpObject) {
        if (hashmap.containsKey("email")) {
            signUpObject.email = (String) hashmap.get("email");
            values.put("name", "email.address");
            values.put("value", signUpObject.email);

            SettingsTable.updateSettingByName(getSherlockActivity().getContentResolver(),
                    "email.address", values);
        }
    }

    private void handleGoogleAuth(Map<String, Object> hashmap) {
        // The URL is auth_url, then "/?endpoint=syncml&msisdn=", the account name, "&app_token="
        // and the app token. The token is Base64-encoded without line breaks, then URL-encoded so
        // '+', '/' and '=' survive. getBytes is called on the token, so it must be present.
        launchGoogleURL = (String) hashmap.get("auth_url") + "/?endpoint=syncml&msisdn="
                + (String) hashmap.get("accountName") + "&app_token="
                + Uri.encode(Base64.encodeToString(((String) hashmap.get("PARAM_APP_TOKEN")).getBytes(), Base64.NO_WRAP));

        Intent intent = new Intent(getActivity().getApplicationContext(), GoogleAuthLogin.class);
        intent.putExtra("GOOGLE_LOGIN_URL", launchGoogleURL);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 10 lands in the non-credentials branch of onActivityResult, which reads the
        // GoogleAuthLogin result codes.
        startActivityForResult(intent, 10);
    }

    /**
     * Builds a profile Contact from the dirty profile cursor and its data rows, then sends it with
     * SET_PROFILE_CONTACT. The caller closes the cursor passed in.
     */
    private void sendProfileToServer(Cursor contactCur) {
        HashMap<String, Object> params = null;
        String contactFirstname = null, contactLastname = null;
        int id = 0;

        // Walks to the end, so id ends as the last row's _id, or 0 if no row was left.
        while (contactCur.moveToNext()) {
            id = contactCur.getInt(contactCur.getColumnIndex("_id"));
        }

        Cursor dataCur = mActivity.getContentResolver().query(Data.CONTENT_URI, null,
                "contact_id=?",
                new String[]{String.valueOf(id)}, null);

        Contact dto = Contact.create(mLog);
        dto.setProfile(true);

        Telephone telephone = new Telephone();
        List<Telephone> telephoneList = null;
        // Name rows set the first and last name. Phone rows set the number on one shared
        // Telephone, so it keeps the last phone row's number; it is typed MOBILE if any phone row
        // seen had the mobile type.
        while (dataCur.moveToNext()) {
            String dataMType = dataCur
                    .getString(dataCur.getColumnIndex("mimetype"));
            if (dataMType.equals("vnd.vcast.cursor.item/name")) {
                contactFirstname = dataCur.getString(dataCur
                        .getColumnIndex(CommonDataKinds.StructuredName.GIVEN_NAME));
                contactLastname = dataCur.getString(dataCur
                        .getColumnIndex(CommonDataKinds.StructuredName.FAMILY_NAME));
                dto.setFirstName(contactFirstname);
                dto.setLastName(contactLastname);
            } else if (dataMType.equals("vnd.vcast.cursor.item/phone_v2")) {
                int type = dataCur.getInt(dataCur.getColumnIndex(Phone.TYPE));
                telephone
                        .setNumber(dataCur.getString(dataCur.getColumnIndex(Phone.NUMBER)));
                if (type == Phone.TYPE_MOBILE) {
                    telephone.setType(TelephoneTypeEnum.MOBILE.toString());
                }
            }
        }
        dataCur.close();
        // The list always holds exactly one telephone, even when no phone row was found.
        telephoneList = new ArrayList<Telephone>();
        telephoneList.add(telephone);
        dto.setTelephones(telephoneList);

        params = new HashMap<String, Object>();
        params.put("profilecontact", dto);

        syncServiceHandler.makeServiceCall(NabActions.SET_PROFILE_CONTACT, params);
    }

    @Override
    public void onNabCallFail(final NabException nABErrorDTO) {
        // Failures that arrive after the fragment detached are ignored.
        final Activity sherlockActivity = getSherlockActivity();
        if (sherlockActivity != null) {

            // The toggle replaces the spinner on every failure.
            sherlockActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showGoogleToggleButton();
                }
            });

            // Error code 37 means credentials are needed. The login screen receives the pending
            // action's name, and on success onActivityResult replays that action.
            if (nABErrorDTO.getErrorCode() == REQUEST_CREDENTIALS) {
                mDialogFactory.dismissDialog(getActivity(), progressDialog);
                Intent intent = new Intent(sherlockActivity, WifiLogin.class);
                intent.putExtra("service_call", currentNabActions.toString());
                startActivityForResult(intent, REQUEST_CREDENTIALS);
            } else {

                mDialogFactory.dismissDialog(getActivity(), progressDialog);

                sherlockActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Resets the toggle to the stored provisioning state before the error
                        // dialog is shown.
                        mgoogleToggleButton.setChecked(mNabUtil.isGoogleEndPointProvisioned());
                        errorDisplayer = mErrorDisplayFactory.newErrorDisplayer(sherlockActivity);
                        errorDisplayer.showErrorDialog(nABErrorDTO);
                    }
                });
            }
        }
    }

    /**
     * Shows a spinner that the user cannot cancel and stores it in progressDialog. Only the result
     * handlers dismiss it, so every call should be followed by a service call.
     */
    void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(getSherlockActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setOwnerActivity(getActivity());
        if (message != null) {
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    /**
     * Created with the instance, so it exists before onStart runs it.
     */
    private Runnable mStorageUpdateRequestRunnable = createStorageUpdateRequestRunnable();

    private Runnable createStorageUpdateRequestRunnable() {
        return new Runnable() {

            @Override
            public void run() {
                mLog.e(TAG, "StorageUpdateRequestRunnable: run()");

                long lastUpdateTime = StorageMeterTask.getLastUpdateTime();
                long currentTime = System.currentTimeMillis();

                // Example: a last update 45,000 ms ago is below 60,000, so the task is skipped. At
                // 60,000 ms or more, a new StorageMeterTask is executed.
                if (currentTime - lastUpdateTime >= STORAGE_METER_MIN_UPDATE_INTERVAL_MS) {
                    mLog.e(TAG, "StorageUpdateRequestRunnable: Starting task");
                    mStorageMeterTaskFactory.create(null).execute();
                } else {
                    mLog.e(TAG, "StorageUpdateRequestRunnable: Too early, skipping...");
                }
            }
        };
    }

    /**
     * Bound to the looper of the thread that creates the fragment. onPause uses it to drop pending
     * posts of the request runnable.
     */
    private Handler mStorageUpdateHandler = new Handler();

    /**
     * Refreshes the meter from the stored values; the summary handler runs it on the UI thread.
     */
    Runnable mStorageUpdateRunnable = createStorageUpdateRunnable();

    private Runnable createStorageUpdateRunnable() {
        return new Runnable() {

            @Override
            public void run() {
                fillInOnlineStorageMeterBar();
            }
        };
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ("onlineStorageAll".equals(key)
                            || "onlineStorageUsed".equals(key)) {
                        fillInOnlineStorageMeterBar();
                    }
                }
            });
        }
    }

    /**
     * Reloads the stored SignUpObject, sets the latest used size, commits it, and updates the text
     * and bar when the meter should show. Nothing happens while the used size is unknown (-1) or
     * no object is stored.
     */
    final void fillInOnlineStorageMeterBar() {
        long onlineStorageUsedBytes = mPep.getLong("onlineStorageUsed", -1);
        if (onlineStorageUsedBytes != -1 ) {
            ComplexPreferences complexPreferences = getComPreferences();
            signUpObject = complexPreferences.getObject(
                    "sign_up_object_13_5", SignUpObject.class);
            if (signUpObject != null) {
                signUpObject.sizeSelected = onlineStorageUsedBytes;
                complexPreferences.putObject("sign_up_object_13_5", signUpObject);
                complexPreferences.commit();
                // the meter shows once the used size is in (an unknown one is no longer stored)
                if (isQuotaDisplayedIfFeatureIsNotThere()) {
                    mLog.e(TAG, "fillInOnlineStorageMeterBar: updating usage meter");
                    mTextCurrentUsage.setText(getCurrentQuotaUsageText());
                    setProgressBarQuota();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The upgrade link's span passes its TextView here, so the link and the button take the
        // same path.
        if (viewId == R.id.lC || viewId == R.id.lB) {
            // With upgrades disabled, one notice is shown. If the meter is displayed, the tap
            // opens quota management in service mode or UpgradeActivity in local mode; otherwise a
            // second notice is shown.
            if (!isUpgradeDisplayEnabled()) {
                showCannotUpgradeDialog(getString(R.string.cV),
                        getString(R.string.sI));
            } else if (isQuotaDisplayedIfFeatureIsNotThere()) {
                if (mMakeNabCall) {
                    mActivityLauncher.launchQuotaManagementActivity(getActivity());
                } else {
                    boolean isDialog = mBaseActivityUtils.isDialogTheme();
                    Intent eqmI = new Intent(getActivity(), UpgradeActivity.class);
                    eqmI.putExtra("use_dialog_theme", isDialog);
                    // Single-top is set only with the dialog theme.
                    if (isDialog)
                        eqmI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(eqmI);
                }

            } else {
                showCannotUpgradeDialog(getString(R.string.sJ),
                        getString(R.string.sK));
            }
        } else if (viewId == R.id.fh) {
            // isChecked already holds the new state after the tap: on asks for the endpoint, off
            // deletes it. onNabCallSuccess or onNabCallFail dismisses the spinner.
            if (mgoogleToggleButton.isChecked()) {
                showProgressDialog(getActivity().getString(R.string.ii));
                syncServiceHandler.makeServiceCall(NabActions.GET_GOOGLE_ENDPOINT, null);
            } else {
                showProgressDialog(getActivity().getResources().getString(R.string.ih));
                syncServiceHandler.makeServiceCall(NabActions.DELETE_GOOGLE_ENDPOINT, null);
            }
        }
    }

    /**
     * The same flag decides whether the cannot-upgrade notice appears.
     */
    private boolean isUpgradeDisplayEnabled() {
        return getActivity().getResources().getBoolean(R.bool.G);
    }

    /**
     * INVISIBLE rather than GONE keeps the space of the hidden view. Both this method and
     * showGoogleProgress do nothing before the views exist or when the az flag is unset.
     */
    final void showGoogleToggleButton() {
        if ((mGoogleProgress != null) && (mgoogleToggleButton != null)
                && getResources().getBoolean(R.bool.az)) {
            mGoogleProgress.setVisibility(View.INVISIBLE);
            mgoogleToggleButton.setVisibility(View.VISIBLE);
        }
    }

    private void showGoogleProgress() {
        if ((mGoogleProgress != null) && (mgoogleToggleButton != null)
                && getResources().getBoolean(R.bool.az)) {
            mGoogleProgress.setVisibility(View.VISIBLE);
            mgoogleToggleButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The same lookup onCreateView uses to fill in the adapter.
     */
    public String getBuddyMobNumber() {
        return mNabUtil.getBuddyProfileMobileNumber(mNabUtil.getProfileContactId());
    }

    // Lets the upgrade hint link act like the upgrade button.
    private class UpgradeClickableSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            SettingsFragment.this.onClick(widget);
        }
    }
}
