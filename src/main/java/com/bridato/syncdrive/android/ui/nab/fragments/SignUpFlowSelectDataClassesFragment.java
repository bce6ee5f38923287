/*
 * Drives the sign-up step where the user picks which data classes to back up. A loader supplies
 * the DataClass array, the adapter shows it, and checkbox changes update each class's selected
 * flag and the selected size total that feeds the quota check and time estimate. A size map in the
 * ch_prefs preferences decides whether the bottom bar shows scanning or the Next and Details
 * controls. After account creation succeeds, AddAccountActivity runs, then provisioning stores the
 * sign-up object and either finishes or offers Google authorization.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.torsavio.android.sync.provider.Settings.SettingsTable;
import com.bridato.syncdrive.android.model.atp.AtpHelper;
import com.bridato.syncdrive.android.model.atp.NabAtpHelper;
import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandlerFactory;
import com.bridato.syncdrive.android.model.nab.SncConfigDownloadCallBack;
import com.bridato.syncdrive.android.model.nab.Util.ComplexPreferences;
import com.bridato.syncdrive.android.model.nab.Util.DBMappingXmlParser;
import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.bridato.syncdrive.android.model.nab.Util.NabUtil;
import com.bridato.syncdrive.android.model.nab.Util.SncConfigTask;
import com.bridato.syncdrive.android.model.nab.model.Feature;
import com.bridato.syncdrive.android.model.nab.model.SignUpObject;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractBaseFragment;
import com.bridato.syncdrive.android.ui.nab.AddAccountActivity;
import com.bridato.syncdrive.android.ui.nab.GoogleAuthLogin;
import com.bridato.syncdrive.android.ui.nab.NabBaseActivity;
import com.bridato.syncdrive.android.ui.nab.SignUpFlowStepDataClasses;
import com.bridato.syncdrive.android.ui.nab.adapters.SignUpFlowSelectDataClassesAdapter;
import com.bridato.syncdrive.android.ui.nab.model.DataClass;
import com.bridato.syncdrive.android.ui.nab.util.DataClassesLoader;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayer;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils;
import com.bridato.syncdrive.android.ui.nab.util.UnitValuePair;
import com.bridato.syncdrive.android.ui.util.BaInstalledHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class SignUpFlowSelectDataClassesFragment extends AbstractBaseFragment implements
        OnSharedPreferenceChangeListener, LoaderCallbacks<DataClass[]>, OnClickListener,
        OnItemClickListener, OnCheckedChangeListener, NabResultHandler {

    /**
     * Request code for AddAccountActivity, started after a successful CREATE_ACCOUNT call;
     * onActivityResult only continues provisioning for RESULT_OK with this code.
     */
    private final int REQUEST_CODE = 9;

    /**
     * Request code for GoogleAuthLogin; the separate dialog listener class that opens the same
     * screen uses the literal 10, so both must stay equal.
     */
    private final int GOOGLE_REQUEST_CODE = 10;

    /**
     * Keys under which onSaveInstanceState stores the data classes and the selected size total.
     */
    private static final String DATA_PARCEL_KEY = "data";

    private static final String SIZE_PARCEL_KEY = "size";

    /**
     * Data class types whose backup time is estimated from their item count; every other type is
     * treated as media and estimated from its size in getTotalEstimatedTime.
     */
    private static final ArrayList<String> NON_MEDIA_DATACLASSES = new ArrayList<String>(
            Arrays.asList(
            "contacts.sync",
            "google.contacts.sync",
            "messages.sync",
            "calllogs.sync"
    ));

    private SignUpFlowSelectDataClassesAdapter mAdapter;

    /**
     * Current data classes from the loader or from a preference reload; list positions index into
     * this array, and it is null until the first load finishes.
     */
    private DataClass[] mDataClasses;

    /**
     * Sum of maxSize over the selected classes; it is recomputed from scratch wherever selection
     * or the bottom bar changes, so it must not be adjusted incrementally elsewhere.
     */
    private int mTotalMediaSizeSelected = 0;

    private ListView mList;

    /**
     * Initial detail mode passed to each new adapter; showDetails and hideDetails toggle the
     * adapter's own showDetail instead of this field.
     */
    private boolean mShowDetail = false;

    private View mTop;

    private View mDetails;

    /**
     * Estimate text in the current bottom bar; null while the scanning bar is shown, which makes
     * updateTimeViewLink do nothing.
     */
    private TextView mTimeView;

    private FrameLayout mBottom;

    @Inject
    WifiStatusProvider mWifiStatusProvider;

    @Inject
    NabSyncServiceHandlerFactory mNabSyncServiceHandlerFactory;

    @Inject
    ErrorDisplayFactory mErrorDisplayerFactory;

    @Inject
    AtpHelper mAtpHelper;

    /**
     * Created anew on each failure in onNabCallFail or handleDuplicateSPGError and read later by a
     * UI-thread runnable.
     */
    ErrorDisplayer errorDisplayer;

    @Inject
    protected NabUiUtils mNabUiUtils;

    @Inject
    NabUtil mNabUtil;

    @Inject
    BaInstalledHelper mBaInstalledHelper;

    @Inject
    SpanTokensHelper mSpanTokensHelper;

    @Inject
    AuthenticationStorage mAuthenticationStorage;

    @Inject
    DBMappingXmlParser dbMappingXmlParser;

    /**
     * Sign-up state from the fragment arguments; an empty lcid selects checkbox mode with the
     * quota check, a non-empty one skips the check.
     */
    SignUpObject signUpObject;

    /**
     * Built with this fragment as NabResultHandler, so server results arrive in onNabCallSuccess
     * and onNabCallFail.
     */
    private NabSyncServiceHandler syncServiceHandler = null;

    private ImageView stepImage = null;

    /**
     * Sizes read from the size_map preference; null or empty means no scan results yet, so the
     * scanning bar stays up.
     */
    private HashMap<String, Double> sizeMap;

    /**
     * Google authorization URL built on CREATE_ACCOUNT success; when non-null, provisioning ends
     * with a Google confirmation dialog instead of finishing straight away.
     */
    String launchGoogleURL = null;

    List<String> emailAdressList = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister call in onDestroy; it lets onSharedPreferenceChanged react
        // when size_map is written.
        getActivity().getSharedPreferences("ch_prefs", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
        sizeMap = ComplexPreferences.getComplexPreferences(getSherlockActivity().getApplicationContext(), "ch_prefs", Context.MODE_PRIVATE).getObject("size_map", HashMap.class);
        View v = inflater.inflate(R.layout.sign_up_flow_select_data_classes, null);
        mList = (ListView)v.findViewById(android.R.id.list);
        stepImage = (ImageView) v.findViewById(R.id.step_image);
        mBottom = (FrameLayout) v.findViewById(R.id.bottom_bar);
        mTop = v.findViewById(R.id.top_section);
        mDetails = v.findViewById(R.id.details_section);
        signUpObject = getArguments().getParcelable("sign_up_object_13_5");
        // The step indicator that includes the profile step is used only for a new sign-up (empty
        // lcid) with profile introduction enabled.
        if (null != signUpObject && TextUtils.isEmpty(signUpObject.lcid)&& mApiConfigManager.isProfileIntroductionEnabled()) {
            stepImage.setImageResource(R.drawable.step_indicator_with_profile);
        }else{
            stepImage.setImageResource(R.drawable.step_indicator);
        }
        // Starts with an empty adapter; onLoadFinished replaces it with one holding the loaded
        // data.
        mAdapter = new SignUpFlowSelectDataClassesAdapter(getSherlockActivity(), R.layout.sign_up_flow_select_data_classes_item, new DataClass[]{}, this        , mShowDetail, this.isWifiConnected(), TextUtils.isEmpty(signUpObject.lcid));
        // Loader id 0 with this fragment as callbacks, so results come through onCreateLoader and
        // onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
        // With no sizes yet the scanning bar is shown; onLoadFinished only swaps in the Next
        // controls when sizes exist.
        if (null == sizeMap || sizeMap.size() == 0) {
            showBottomBarScanning();
        }
        syncServiceHandler = mNabSyncServiceHandlerFactory.newNabSyncServiceHandler(this);
        if (mAuthenticationStorage.isDvAccountDisabled()) {
            mNabUiUtils.showDvAccountDisableDialog(getActivity());
        }
        return v;
    }

    @Override
    public void onDestroy() {
        getActivity().getSharedPreferences("ch_prefs", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only these two values are saved; the other fields are rebuilt from arguments,
        // preferences and the loader.
        outState.putParcelableArray(DATA_PARCEL_KEY, mDataClasses);
        outState.putInt(SIZE_PARCEL_KEY, mTotalMediaSizeSelected);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // getActivity is checked because the listener can fire while the fragment is detached;
        // only the size_map key triggers a reload.
        if (getActivity() != null && "size_map".equals(key)) {
            sizeMap = ComplexPreferences.getComplexPreferences(getSherlockActivity().getApplicationContext(), "ch_prefs", Context.MODE_PRIVATE).getObject("size_map", HashMap.class);
            if (null != mAdapter) {
                // Rebuilds the data classes from scratch so new sizes are picked up; this code
                // does not carry the previous selected flags over.
                mDataClasses = DataClass.getDataClasses(getSherlockActivity(), mApiConfigManager, mNabUtil, mBaInstalledHelper, mBaseActivityUtils,mAuthenticationStorage);
                mAdapter.data = mDataClasses;
            }
            // Posted through runOnUiThread so the adapter refresh runs on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's checkbox is toggled directly; position indexes mDataClasses, which must be the
        // same array the adapter shows.
        CheckBox cb = (CheckBox) view.findViewById(R.id.data_class_checkbox);
        cb.toggle();
        mDataClasses[position].selected = cb.isChecked();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        DataClass dc = (DataClass) buttonView.getTag();
        dc.selected = isChecked;
        // Unchecking contacts also clears any google.contacts.sync class; checking contacts does
        // not reselect it.
        if ("contacts.sync".equals(dc.type) && !isChecked) {
            for (DataClass dca : mDataClasses) {
                if ("google.contacts.sync".equals(dca.type)) {
                    dca.selected = false;
                }
            }
        }
        // Example: selected classes with maxSize 300 and 200 give a total of 500.
        mTotalMediaSizeSelected = 0;
        for (DataClass dca : mDataClasses) {
            if (dca.selected)
                mTotalMediaSizeSelected += dca.maxSize;
        }
        // Rows are redrawn, then the details panel and estimate link are refreshed so they reflect
        // the new total.
        mAdapter.notifyDataSetChanged();
        updateDetailsInfo();
        updateTimeViewLink();
    }

    @Override
    public void onClick(View v) {

        // Both buttons live in the inflated bottom bars, which register this fragment as their
        // click listener.
        int id = v.getId();
        if (id == R.id.next_button) {
            handleNextButton();
        } else if (id == R.id.details_button) {
            showDetails();
        }
    }

    private void handleNextButton(){

        // The selection is written to settings before any branch, even when the quota check then
        // stops the flow.
        updateDataClassesSettings();
        // A non-empty lcid skips the quota comparison entirely.
        if (!TextUtils.isEmpty(signUpObject.lcid)) {
            launchActivityBasedOnDataClassType();
        }else {
            // Both sides are scaled by 1024*1024 and truncated the same way, so the comparison
            // matches what updateDetailsInfo shows; a selection larger than the current plan opens
            // the upgrade offer.
            long maxQuota = UnitValuePair.truncateSize(Math.round(signUpObject.getExistingFeature().quota * 1024.0 * 1024.0)).getByte();
            long dataClassesSize = UnitValuePair.truncateSize(Math.round(mTotalMediaSizeSelected * 1024.0 * 1024.0)).getByte();
            if (maxQuota < dataClassesSize) {
                showCloudTooSmallDialog();
            } else {
                // Unlike launchActivityBasedOnDataClassType, this path never offers Google account
                // selection.
                if (mApiConfigManager.isProfileIntroductionEnabled()) {
                    mActivityLauncher.launchSignUpProfileIntroduction(getActivity(), signUpObject);
                } else {
                    mActivityLauncher.launchNewSignUpFlowEmailActivity(getActivity(), signUpObject);
                }
            }
        }
    }

    /**
     * Returns true on the first selected contacts.sync class, and false for an empty array.
     */
    private boolean isContactsDataClassSelected(DataClass[] dataClasses) {
        boolean selected = false;
        for (DataClass dca : dataClasses) {
            if ("contacts.sync".equals(dca.type) && dca.selected) {
                selected = true;
                break;
            }
        }
        return selected;
    }

    private void launchActivityBasedOnDataClassType() {
        emailAdressList = mNabUtil.getGoogleAccount();
        // Google account selection needs selected contacts, at least one Google account from
        // mNabUtil and the feature enabled; otherwise the email step follows.
        if(isContactsDataClassSelected(mDataClasses) && emailAdressList.size() > 0 && mApiConfigManager.isGoogleAccountSelectionEnabled()){
            mActivityLauncher.launchGoogleAccountActivity(getActivity(), signUpObject);
        }else{
            mActivityLauncher.launchNewSignUpFlowEmailActivity(getActivity(), signUpObject);
        }
    }

    @Override
    public void onNabCallSuccess(NabActions action, Map<String, Object> responseParams) {

        // Results that arrive after the fragment is detached are ignored.
        if(null != getActivity()) {
            switch (action) {
                case CREATE_ACCOUNT:
                    // The Google URL is prepared only when the build resource enables Google
                    // backup and the server config does not skip it.
                    if (getResources().getBoolean(R.bool.google_backup_enabled) && !mApiConfigManager.skipGoogleBackupSetup()) {
                        // Cleared first so a URL from an earlier call is not reused when this
                        // response has no auth_url.
                        launchGoogleURL = null;
                        if(responseParams != null && responseParams.containsKey("auth_url")) { // get google account authentication url
                            // Assumes "accountName" and "PARAM_APP_TOKEN" come with "auth_url".
                            // The token is Base64-encoded from its default-charset bytes, on one line, and escaped
                            // for the query.
                            launchGoogleURL = (String) responseParams.get("auth_url") + "/?endpoint=syncml&msisdn=" + (String) responseParams.get("accountName") + "&app_token=" + Uri.encode(Base64.encodeToString(((String) responseParams.get("PARAM_APP_TOKEN")).getBytes(), Base64.NO_WRAP));
                        }
                        // When the response carries this key, the Google endpoint setting is
                        // stored.
                        if(responseParams != null && responseParams.containsKey("PARAM_IS_GOOGLE_ENDPOINT_EXISTS ")) {
                            mNabUtil.updateGoolgeEnpointSettings(1);
                        }
                    }
                    // Each CREATE_ACCOUNT success with an attached activity continues through
                    // AddAccountActivity, whose result returns to onActivityResult under
                    // REQUEST_CODE.
                    startActivityForResult(new Intent(getActivity().getApplicationContext(), AddAccountActivity.class), REQUEST_CODE);
                    break;

                default:
                    break;
            }
        }

    }

    @Override
    public void onNabCallFail(final NabException error) {

        if(null != getActivity()) {
            int statusCode = error.getErrorCode();
            // Status 4602 gets a displayer built with the current quota text; all other codes use
            // the default displayer.
            if (statusCode == 4602) {
                handleDuplicateSPGError(error);
            } else {
                errorDisplayer = mErrorDisplayerFactory.newErrorDisplayer(getActivity());
                // The dialog is shown on the UI thread after the progress dialog is hidden; the
                // cast requires the host to be SignUpFlowStepDataClasses.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        ((SignUpFlowStepDataClasses) getActivity()).dismissProgressDialog();
                        errorDisplayer.showErrorDialog(error);
                    }
                });
            }
        }
    }

    private void handleDuplicateSPGError(final NabException error){

        // The quota is formatted without decimals for the error text.
        UnitValuePair quota = UnitValuePair.truncateSize(Math.round(signUpObject.getExistingFeature().quota * 1024.0 * 1024.0));
        quota.setForceNoDecimals(true);
        errorDisplayer = mErrorDisplayerFactory.newErrorDisplayer(getActivity(), quota.toString());
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                ((SignUpFlowStepDataClasses) getActivity()).dismissProgressDialog();
                errorDisplayer.showErrorDialog(error);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Branches test resultCode; only the RESULT_OK branch also checks the request code, so the
        // Google and error codes are handled whatever request produced them.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            continueProvisioning();
            // A resource decides whether the host's stopExecution flag is raised after
            // provisioning starts.
            if (getResources().getBoolean(R.bool.stop_execution_after_account_creation)) {
                ((NabBaseActivity) getActivity()).stopExecution = true;
            }
        } else if (resultCode == GoogleAuthLogin.RESULT_GOOGLE_AUTH_OK) {
            // After Google authorization the endpoint setting is stored and the activity finishes
            // with RESULT_OK.
            mNabUtil.updateGoolgeEnpointSettings(1);
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
            ((NabBaseActivity) getActivity()).stopExecution = false;
        } else if (resultCode == 2002 || resultCode == 2003
                || resultCode == 2004 || resultCode == 2001 || resultCode == 800) {
            constructErrorMessage(resultCode);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
            ((NabBaseActivity) getActivity()).stopExecution = false;
        }
    }


    /**
     * Returns true when the back press was used to leave details mode, false to let the host
     * handle it.
     */
    public boolean onBack() {
        if (mAdapter.showDetail) {
            showBottomBarScanCompleted();
            hideDetails();
            return true;
        }
        return false;
    }

    private void showBottomBarScanning() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View bottom = inflater.inflate(R.layout.bottom_bar_scanning, null);
        // Clearing mTimeView makes later updateTimeViewLink calls do nothing until a completed bar
        // is shown.
        mTimeView = null;
        if (mBottom != null) {
            mBottom.removeAllViews();
            mBottom.addView(bottom);
        }
    }

    /**
     * Replaces the bottom bar with the estimate link and the Details and Next buttons, enables row
     * clicks and recomputes the size total; mDataClasses must already be loaded.
     */
    final void showBottomBarScanCompleted() {

        LayoutInflater inflater =
                (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View bottom = inflater.inflate(R.layout.bottom_bar_scan_completed, null);
        mTimeView = (TextView)bottom.findViewById(R.id.estimated_time_text);
        // mTimeView has just been set, so the estimate link is filled in here.
        updateTimeViewLink();
        bottom.findViewById(R.id.details_button).setOnClickListener(this);
        bottom.findViewById(R.id.next_button).setOnClickListener(this);

        mTotalMediaSizeSelected = 0;
        for (DataClass dca : mDataClasses) {
            if (dca.selected)
                mTotalMediaSizeSelected += dca.maxSize;
        }
        if (mAdapter != null) {
            mAdapter.isClickable = true;
            mAdapter.notifyDataSetChanged();
        }
        mBottom.removeAllViews();
        mBottom.addView(bottom);
    }

    /**
     * Bottom bar with only Next, used in details mode and when checkboxes are hidden; the details
     * placeholder keeps its space but is invisible.
     */
    final void showOnlyNextUI() {

        LayoutInflater inflater =
                (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View bottom = inflater.inflate(R.layout.bottom_bar_next_only, null);
        bottom.findViewById(R.id.next_button).setOnClickListener(this);
        mTimeView =  (TextView) bottom.findViewById(R.id.estimated_time_text);
        updateTimeViewLink();
        bottom.findViewById(R.id.details_button_placeholder).setVisibility(View.INVISIBLE);
        if (mBottom != null) {
            mBottom.removeAllViews();
            mBottom.addView(bottom);
        }
        if (mAdapter != null) {
            mAdapter.isClickable = true;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Enters details mode: Next-only bar, adapter detail rows, top section and list resized by
     * resource weights, and the quota panel filled in.
     */
    final void showDetails() {

        showOnlyNextUI();
        mAdapter.showDetail = true;
        mAdapter.notifyDataSetChanged();
        mTotalMediaSizeSelected = 0;
        for (DataClass dca : mDataClasses) {
            if (dca.selected)
                mTotalMediaSizeSelected += dca.maxSize;
        }
        // Weights are parsed from string resources, so those strings must hold float text.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, Float.parseFloat(getResources().getString(R.string.details_top_weight)));
        mTop.setLayoutParams(lp);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, Float.parseFloat(getResources().getString(R.string.details_list_weight)));
        mList.setLayoutParams(lp);
        mDetails.setVisibility(View.VISIBLE);
        TextView maxSize = (TextView)mDetails.findViewById(R.id.max_quota_text);
        UnitValuePair quota = UnitValuePair.truncateSize(Math.round(signUpObject.getExistingFeature().quota * 1024.0 * 1024.0));
        quota.setForceNoBytesOrKBytesZero(true);
        quota.setForceNoDecimals(true);
        // Shows the current plan quota without decimals.
        maxSize.setText(quota.toString());
        updateDetailsInfo();
    }

    /**
     * Shows the selected total, colours it as exceeded when it is larger than the plan quota, and
     * shows the total estimate in the long time format.
     */
    private void updateDetailsInfo() {
        UnitValuePair maxQuota = UnitValuePair.truncateSize(Math.round(signUpObject.getExistingFeature().quota * 1024.0 * 1024.0));
        TextView quantity = (TextView)mDetails.findViewById(R.id.selected_size_text);
        UnitValuePair dc = UnitValuePair.truncateSize(Math.round(mTotalMediaSizeSelected * 1024.0 * 1024.0));
        dc.setForceNoBytesOrKBytesZero(true);
        quantity.setText(dc.toString());
        // Uses the same truncated byte values as handleNextButton, so the colour and the upgrade
        // dialog agree.
        if (maxQuota.getByte() < dc.getByte()) {
            quantity.setTextColor(getResources().getColor(R.color.quota_exceeded_text));
        } else {
            quantity.setTextColor(getResources().getColor(R.color.quota_ok_text));
        }
        TextView totalTime = (TextView)mDetails.findViewById(R.id.total_time_text);
        int totalTimeEstimatedInMins = getTotalEstimatedTime();
        totalTime.setText(getTimeSequence(getActivity(), totalTimeEstimatedInMins, true));
    }

    /**
     * Leaves details mode and restores fixed weights of 25 for the top section and 50 for the
     * list.
     */
    private void hideDetails() {
        mAdapter.showDetail = false;
        mAdapter.notifyDataSetChanged();
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 25f);
        mTop.setLayoutParams(lp);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 50f);
        mList.setLayoutParams(lp);
        mDetails.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the short estimate text; the part between the two ## tokens becomes an underlined,
     * coloured link that opens the explanation dialog.
     */
    final void updateTimeViewLink() {
        if(mTimeView != null) {
            CharSequence text = SignUpFlowSelectDataClassesFragment.getTimeSequence(
                    this.getActivity(), this.getTotalEstimatedTime(), false);
            CharSequence timeString = mSpanTokensHelper.setSpanBetweenTokens(text, "##",
                    new ForegroundColorSpan(getResources().getColor(R.color.estimated_time_link)),
                    new UnderlineSpan(),
                    new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            showEstimatedCalculatedTimeDialog();
                        }
                    });
            mTimeView.setText(timeString);
            // LinkMovementMethod is needed for the ClickableSpan to receive taps.
            mTimeView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private boolean isWifiConnected(){
        return mWifiStatusProvider.isWifiConnected();
    }

    /**
     * Estimated time in minutes to back up all selected data classes.
     */
    private int getTotalEstimatedTime() {

        // Example on Wi-Fi: contacts count 450 gives 450/200 = 2, call logs count 300 gives
        // 300/500 = 0 raised to 1, media with maxSize 1000 gives 1000/40 = 25, total 28 minutes;
        // off Wi-Fi contacts give 4 and media 62.
        int timeValue = 0;
        int estimatedTime;
        if (null != mDataClasses) {
            for (DataClass dca : mDataClasses) {
                if (dca.selected) {
                    if(NON_MEDIA_DATACLASSES.contains(dca.type)) {
                        // Count-based types use integer division, call logs at 500 per minute and
                        // the others at 200 on Wi-Fi or 100 otherwise; a positive count always
                        // yields at least 1.
                        if (dca.count > 0) {
                            if (dca.type.equals("calllogs.sync")) {
                                estimatedTime = (dca.count / 500);
                            }else{
                                estimatedTime = isWifiConnected() ? (dca.count / 200) : (dca.count / 100);
                            }
                            if (estimatedTime <= 0 && dca.count > 0) {
                                estimatedTime = 1;
                            }
                        } else if (dca.type.equals("contacts.sync")) {  //time for contacts is 0 if count is 0.
                            estimatedTime = 0;
                        } else {
                            // A non-media class with count 0, other than contacts, falls back to
                            // its own time value.
                            estimatedTime = dca.time;
                        }
                    }else{
                        // Media classes use maxSize divided by 40 on Wi-Fi or 16 otherwise, with
                        // at least 1 for any positive size.
                        estimatedTime = isWifiConnected() ? (dca.maxSize / 40) : (dca.maxSize / 16);
                        if (estimatedTime <= 0 && dca.maxSize > 0) {
                            estimatedTime = 1;
                        }
                    }
                    timeValue += estimatedTime;
                }
            }
        }
        return timeValue;
    }

    final void showEstimatedCalculatedTimeDialog() {

        // The 16 and 40 in the message are the same divisors as in getTotalEstimatedTime and must
        // change together.
        mNabUiUtils.showAlertDialog(getSherlockActivity(), DialogDetails.MessageType.INFORMATION,
                getString(R.string.estimated_time_dialog_title),
                getString(R.string.estimated_time_dialog_message, 16, 40), null, null,
                getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        di.dismiss();
                    }
                });
    }

    private void showCloudTooSmallDialog() {
        // The offered plan comes from the sign-up object for the current selected total; the
        // message shows current and offered quota plus charge and frequency, with text between ##
        // tokens highlighted.
        final Feature feature = signUpObject.getNextAvailableFeature(mTotalMediaSizeSelected);
        UnitValuePair nextQuotaSize = getNextQuota(feature);
        UnitValuePair currentQuota = getNextQuota(signUpObject.getExistingFeature());
        // Any frequency other than MONTHLY, compared case-insensitively, uses the generic
        // frequency label.
        CharSequence msg = getString(R.string.cloud_too_small_message, currentQuota.toString(), nextQuotaSize.toString(), feature.charge, feature.chargeFrequency.equalsIgnoreCase("MONTHLY") ? getString(R.string.charge_frequency_monthly) : getString(R.string.charge_frequency_other));
        msg = mSpanTokensHelper.setSpanBetweenTokens(msg, "##",
                new ForegroundColorSpan(getResources().getColor(R.color.dialog_highlight)));
        DialogInterface.OnClickListener upgradeNowListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        // Upgrade leads to a confirmation dialog; the other button just closes,
                        // leaving the selection editable.
                        showConfirmUpgradeDialog();
                        di.dismiss();
                    }
                };
        DialogInterface.OnClickListener chooseOtherListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        di.dismiss();
                    }
                };

        mNabUiUtils.showAlertDialog(getSherlockActivity(), DialogDetails.MessageType.INFORMATION,
                                    getString(R.string.cloud_too_small_title),
                                    msg.toString(),
                                    getString(R.string.upgrade_now), upgradeNowListener,
                                    getString(R.string.choose_other_data_classes),
                                    chooseOtherListener);
    }

    final void showConfirmUpgradeDialog() {
        // The plan is recomputed from the current total, so it matches the previous dialog as long
        // as the selection has not changed.
        final Feature feature = signUpObject.getNextAvailableFeature(mTotalMediaSizeSelected);

        UnitValuePair quota = getNextQuota(feature);
        CharSequence msg = getString(R.string.confirm_upgrade_message, quota.toString(), feature.charge, feature.chargeFrequency.equalsIgnoreCase("MONTHLY") ? getString(R.string.charge_frequency_monthly) : getString(R.string.charge_frequency_other));
        msg = mSpanTokensHelper.setSpanBetweenTokens(msg, "##",
                new ForegroundColorSpan(getResources().getColor(R.color.dialog_highlight)));
        DialogInterface.OnClickListener upgradeNowListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        // Accepting adopts the plan's code and writes settings, then navigates to
                        // profile introduction, else Google account selection, else the email
                        // step.
                        signUpObject.featureCode = feature.featureCode;
                        updateDataClassesSettings();
                        di.dismiss();
                        if (mApiConfigManager.isProfileIntroductionEnabled()) {
                            mActivityLauncher.launchSignUpProfileIntroduction(getActivity(), signUpObject);
                        } else if (mApiConfigManager.isGoogleAccountSelectionEnabled()) {
                            mActivityLauncher.launchGoogleAccountActivity(getActivity(), signUpObject);
                        } else {
                            mActivityLauncher.launchNewSignUpFlowEmailActivity(getActivity(), signUpObject);
                        }
                    }
                };

        DialogInterface.OnClickListener skipListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        di.dismiss();
                    }
                };
        // Not now is passed as the first button pair and Upgrade as the second.
        mNabUiUtils.showAlertDialog(getSherlockActivity(),
                DialogDetails.MessageType.INFORMATION,
                getString(R.string.confirm_upgrade_title),
                msg.toString(),
                getString(R.string.not_now), skipListener,
                getString(R.string.upgrade), upgradeNowListener);
    }

    private void continueProvisioning() {

        // With a NabAtpHelper the SNC configuration is downloaded asynchronously first and the
        // callback continues the flow; other helpers finish directly.
        if(mAtpHelper instanceof NabAtpHelper) {
            new SncConfigTask(mLog, mAtpHelper, getActivity()
                    .getApplicationContext(), new SncConfigDownloadCallBack() {
                        @Override
                        public void sncConfigDownloadSuccess(Exception e) {
                            handleSncConfigDownloadSuccess(e);
                        }
            }).execute();
        } else {
            updateSignupObjAndFinish();
        }
    }

    final void handleSncConfigDownloadSuccess(Exception e) {

        // A null exception means success; otherwise the failure dialog is shown and the activity
        // stays open.
        if(e == null) {
            updateSignupObjAndFinish();
        } else {
            mErrorDisplayerFactory.newErrorDisplayer(getActivity()).showSncConfigDownloadFailureDialog(null);
        }
    }

    /**
     * Stores the sign-up object under the same key used for the fragment argument and commits it
     * before finishing or showing the Google dialog.
     */
    private void updateSignupObjAndFinish() {
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(
                getActivity()
                    .getApplicationContext(), "ch_prefs",
                Context.MODE_PRIVATE);
        complexPreferences.putObject("sign_up_object_13_5", signUpObject);
        complexPreferences.commit();
        // With a Google URL from account creation, the user is asked to authorize before the
        // activity finishes.
        if (null != launchGoogleURL) {
            ((SignUpFlowStepDataClasses) getActivity()).dismissProgressDialog();
            showGoogleConfirmationDialog();
        } else {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * Writes each data class's selection to the settings provider under its type name, as 1 or 0.
     */
    final void updateDataClassesSettings() {

        ContentResolver resolver = getActivity().getContentResolver();
        for (DataClass dataClass : mDataClasses) {
            ContentValues values = new ContentValues();
            values.put("name", dataClass.type);
            values.put("value", dataClass.selected ? 1 : 0);
            SettingsTable.updateSettingByName(resolver, dataClass.type, values);
            if ("photos.sync".equals(dataClass.type)) {
                values = new ContentValues();
                values.put("name", "instant.photo.upload");
                // Photos also store the instant upload value, with negatives stored as 0; for
                // example -1 is stored as 0.
                values.put("value", dataClass.instantUpload >= 0 ? dataClass.instantUpload : 0);
                SettingsTable.updateSettingByName(resolver, "instant.photo.upload", values);
            }
        }
    }

    /**
     * Formats a plan quota scaled by 1024*1024 without decimals; used for both the current and the
     * offered plan.
     */
    private UnitValuePair getNextQuota(Feature feature) {

        UnitValuePair quotaNextSize = UnitValuePair.truncateSize(Math.round(feature.quota * 1024.0 * 1024.0));
        quotaNextSize.setForceNoBytesOrKBytesZero(true);
        quotaNextSize.setForceNoDecimals(true);
        return quotaNextSize;
    }

    /**
     * Example: 135 minutes give 2 hours and 15 minutes with the hours-and-minutes string, 120
     * gives the hours-only string with 2, and 45 or 0 use the minutes string; bigSize picks the
     * details variants.
     */
    public static CharSequence getTimeSequence(Context context, int totalTimeEstimatedInMins, boolean bigSize) {

        CharSequence chr;
        int hours, mins;
        hours = totalTimeEstimatedInMins / 60;
        mins = totalTimeEstimatedInMins % 60;
        if (hours > 0) {
            if (mins > 0) {
                int minsID;
                if (bigSize)
                    minsID = R.string.time_hours_minutes_details;
                else
                    minsID = R.string.time_hours_minutes;
                chr = context.getString(minsID, hours, mins);
            } else {
                int hoursId;
                if (bigSize)
                    hoursId = R.string.time_hours_details;
                else
                    hoursId = R.string.time_hours;
                chr = context.getString(hoursId, hours);
            }
        } else {
            int minsId;
            if (bigSize)
                minsId = R.string.time_minutes_details;
            else
                minsId = R.string.time_minutes;
            chr = context.getString(minsId, mins);
        }
        return chr;
    }

    /**
     * OK opens GoogleAuthLogin with the stored URL under GOOGLE_REQUEST_CODE; Cancel finishes with
     * RESULT_OK without authorization.
     */
    private void showGoogleConfirmationDialog() {

        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                Intent intent = new Intent(getActivity().getApplicationContext(), GoogleAuthLogin.class);
                intent.putExtra("GOOGLE_LOGIN_URL", launchGoogleURL);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, GOOGLE_REQUEST_CODE);
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        };
        mNabUiUtils.showAlertDialog(getActivity(), DialogDetails.MessageType.INFORMATION,
                getString(R.string.google_confirmation_title),
                getString(R.string.google_confirmation_message), getString(R.string.ok), confirmListener,
                getString(R.string.cancel), cancelListener);
    }

    private void constructErrorMessage(final int errorCode) {

        // The message joins the generic text, the code prefix, the numeric result code and a
        // closing parenthesis.
        String errorMsg = getString(R.string.error_message) + getString(R.string.error_code_prefix) + errorCode + ")";
        mNabUiUtils.showAlertDialog(getActivity(), DialogDetails.MessageType.INFORMATION,
                getString(R.string.error_title), errorMsg,
                null, null, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                        ((NabBaseActivity) getActivity()).stopExecution = false;
                        di.dismiss(); // this is onClick of OK in the dialog. Finish the activity.
                    }
                });
    }

    @Override
    public Loader<DataClass[]> onCreateLoader(int id, Bundle args) {
        // The loader built here supplies the array delivered to onLoadFinished.
        return new DataClassesLoader(getActivity(), mApiConfigManager, mBaseActivityUtils,
                                     mNabUtil, mBaInstalledHelper, dbMappingXmlParser,
                                     mAuthenticationStorage);
    }

    @Override
    public void onLoadFinished(Loader<DataClass[]> loader, DataClass[] data) {

        // The array is replaced and a new adapter built on it, so list positions and mDataClasses
        // match.
        mDataClasses = data;
        // reset the adapter
        boolean showCheckbox = TextUtils.isEmpty(signUpObject.lcid);
        mAdapter =
                new SignUpFlowSelectDataClassesAdapter(getSherlockActivity(), R.layout.sign_up_flow_select_data_classes_item,
                                                       mDataClasses, this, mShowDetail, this.isWifiConnected(), showCheckbox);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

        // The bottom bar changes only once sizes are known: new sign-ups get the Details and Next
        // bar with the selected total, others get only Next.
        if (null != sizeMap && sizeMap.size() > 0) {
            if (showCheckbox) {
                showBottomBarScanCompleted();
                mTotalMediaSizeSelected = 0;
                for (DataClass dca : mDataClasses) {
                    if (dca.selected) {
                        mTotalMediaSizeSelected += dca.maxSize;
                    }
                }
            }else{
                showOnlyNextUI();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<DataClass[]> arg0) {
        // Drops the adapter's reference to the loader's data when the loader resets.
        mAdapter.data = null;
    }

}
