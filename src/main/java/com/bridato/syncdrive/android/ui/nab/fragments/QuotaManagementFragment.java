/*
 * Shows the account's current storage plan with its usage, and lets the user pick another plan
 * from a list and switch to it through account service calls. On creation it reads a SignUpObject
 * from the "ch_prefs" complex preferences and builds DataPlan rows for every feature except the
 * existing one. It then asks the service for an account summary, which rebuilds the list and the
 * quota display. Choosing a plan enables Next only when current usage fits in that plan, and
 * confirming sends UPDATEACCOUNT. Service results arrive through the NabResultHandler callbacks,
 * and error code 37 replays the pending call after a WifiLogin credentials screen.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torsavio.android.sync.provider.Settings;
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
import com.bridato.syncdrive.android.model.util.ByteUnit;
import com.bridato.syncdrive.android.model.util.SpanTokensHelper;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractBaseFragment;
import com.bridato.syncdrive.android.ui.nab.WifiLogin;
import com.bridato.syncdrive.android.ui.nab.adapters.QuotaManagementAdapter;
import com.bridato.syncdrive.android.ui.nab.model.DataPlan;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayer;
import com.bridato.syncdrive.android.ui.nab.util.Helper;
import com.bridato.syncdrive.android.ui.nab.util.UnitValuePair;
import com.bridato.syncdrive.android.ui.util.BaInstalledHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.inject.Inject;

public class QuotaManagementFragment extends AbstractBaseFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener, AdapterView.OnItemClickListener, NabResultHandler {

    private static final String LOG_TAG = "QuotaManagementFragment";

    /**
     * Bundle keys for the state written in onSaveInstanceState and read back in onCreateView.
     */
    private static final String SIZE_PARCEL_KEY = "size";
    private static final String USAGE_PARCEL_KEY = "usage";
    private static final String DATA_PARCEL_KEY = "data";
    private static final String SELETED_PLAN_PARCEL_KEY = "selected_plan";
    @Inject
    BaInstalledHelper mBaInstalledHelper;
    private QuotaManagementAdapter mAdapter;
    private ListView mListView;
    /**
     * Plans offered in the list, in the same order the adapter shows them, so a click position
     * (after removing headers) indexes this array directly; the adapter holds the same DataPlan
     * objects, so flag changes here show up once it is notified.
     */
    private DataPlan[] mDataPlan_data;
    private SignUpObject signUpObject;
    private ProgressBar mQuotaBar;
    private TextView mCurrentUsageView;
    private TextView mCurrentQuotaView;
    private Button mNextButton;
    /**
     * Used storage in the same scale as SignUpObject.sizeSelected; it is compared against
     * DataPlan.size to decide whether a plan can be chosen.
     */
    long mCurrentUsage;
    /**
     * Size of the plan now in force, computed as quota multiplied by 1024 twice, so a quota of
     * 5120 gives 5,368,709,120.
     */
    private long mActualPlanSize;
    private ProgressDialog progressDialog;
    /**
     * Remembered when an update is confirmed so onActivityResult can resend the same featureCode
     * after a credentials prompt.
     */
    String selectedPlanId;
    DataPlan selectedDataPlan;
    ErrorDisplayer errorDisplayer;
    /**
     * The call now in flight; onNabCallFail passes its name to WifiLogin so the same call can be
     * replayed.
     */
    NabActions currentNabActions = null;
    NabSyncServiceHandler syncServiceHandler;

    @Inject
    NabSyncServiceHandlerFactory mNabSyncServiceHandlerFactory;

    @Inject
    PreferencesEndPoint mPreferencesEndPoint;

    @Inject
    SpanTokensHelper mSpanTokensHelper;

    @Inject
    NabUtil mNabUtil;

    @Inject
    DialogFactory mDialogFactory;

    @Inject
    ErrorDisplayFactory mErrorDisplayFactory;

    @Inject
    ToastFactory mToastFactory;

    @SuppressLint("StringFormatMatches")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container there is nothing to attach to, so no view is built.
        if (container == null) {
            return null;
        }
        updateUsage();
        syncServiceHandler = mNabSyncServiceHandlerFactory.newNabSyncServiceHandler(this);
        View view = inflater.inflate(R.layout.cr, null);
        initializeListView(view, inflater);
        signUpObject = ComplexPreferences.getComplexPreferences(getActivity().getApplicationContext(), "ch_prefs", 0)
                .getObject("sign_up_object_13_5", SignUpObject.class);
        mActualPlanSize = signUpObject.getExistingFeature().quota * 1024L * 1024L;
        mCurrentUsage = signUpObject.sizeSelected;
        mCurrentUsageView = (TextView) view.findViewById(R.id.dz);
        mCurrentQuotaView = (TextView) view.findViewById(R.id.dx);
        mQuotaBar = (ProgressBar) view.findViewById(R.id.jr);
        if (savedInstanceState == null) {
            // Offer every plan except the current one, in reverse sorted order
            List<Feature> listFeatures = signUpObject.getSortedFeatures();
            // The array is one shorter than the feature list, which relies on exactly one feature
            // carrying the existing feature code; with four features and one match, the three
            // others fill slots 0 to 2 in reverse of getSortedFeatures order.
            mDataPlan_data = new DataPlan[listFeatures.size() - 1];
            int i = 0;
            for (int j = listFeatures.size() - 1; j >= 0; j--) {
                Feature feature = listFeatures.get(j);
                if (!signUpObject.getExistingFeature().featureCode.equals(feature.featureCode)) {
                    mDataPlan_data[i++] = new DataPlan(feature.featureCode, feature.name, feature.charge, feature.quota
                            * 1024L * 1024L, false, signUpObject.getExistingFeature().featureCode
                            .equals(feature.featureCode), feature.chargeFrequency);
                }
            }
        } else {
            // On recreation the plan array, sizes and selection come from the bundle instead of
            // being rebuilt from the SignUpObject.
            mCurrentUsage = savedInstanceState.getLong(USAGE_PARCEL_KEY);
            mActualPlanSize = savedInstanceState.getLong(SIZE_PARCEL_KEY);
            Parcelable[] parcels = savedInstanceState.getParcelableArray(DATA_PARCEL_KEY);
            mDataPlan_data = new DataPlan[parcels.length];
            // Copies element by element into the typed array, which requires each parcel to be a
            // DataPlan.
            System.arraycopy(parcels, 0, mDataPlan_data, 0, parcels.length);
            selectedDataPlan = (DataPlan) savedInstanceState.getParcelable(SELETED_PLAN_PARCEL_KEY);
        }
        updateDisplayQuota();
        mAdapter = new QuotaManagementAdapter(getActivity(), R.layout.cq,
                new ArrayList<DataPlan>(Arrays.asList(mDataPlan_data)), mCurrentUsage, mActualPlanSize);
        mListView.setAdapter(mAdapter);
        Helper.getListViewSize(mListView);
        mListView.setOnItemClickListener(this);
        mNextButton = (Button) view.findViewById(R.id.hC);
        // Next stays disabled until onItemClick or a usage change finds a selected plan that the
        // current usage fits into.
        mNextButton.setEnabled(false);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomAlertDialog dialog;
                Resources resources = getResources();
                // Repeats the fit check from onItemClick, so the dialog only opens for a selected
                // plan at least as large as current usage.
                if (selectedDataPlan != null && mCurrentUsage <= selectedDataPlan.size) {
                    dialog = new CustomAlertDialog(getActivity());
                    dialog.setTitle(resources.getString(R.string.oc));
                    UnitValuePair uvp = UnitValuePair.truncateSize(Math.round((double) selectedDataPlan.size));
                    uvp.setForceNoDecimals(true);
                    CharSequence message;
                    // When the truncated plan size equals 25, the message text is passed through
                    // mSpanTokensHelper with the "##" token and a colour span; other sizes use a
                    // plain formatted string.
                    if (uvp.getValue() == 25) {
                        String text = resources.getString(R.string.ob, selectedDataPlan.getQuotaString(),
                                selectedDataPlan.price);
                        message = mSpanTokensHelper.applySpans(text, "##", new ForegroundColorSpan(getResources().getColor(
                                R.color.q)));
                    } else {
                        message = resources.getString(R.string.oa, selectedDataPlan.getQuotaString(),
                                selectedDataPlan.price);

                    }
                    dialog.setMessage(message);

                    // The negative button is the one that starts the update; it records the plan
                    // id and the action before the call so a credentials retry can rebuild the
                    // same request.
                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, resources.getString(R.string.vI),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int which) {
                                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                                    hashMap.put("featureCode", selectedDataPlan.id);
                                    selectedPlanId = selectedDataPlan.id;
                                    currentNabActions = NabActions.UPDATEACCOUNT;
                                    showProgressDialog(getString(R.string.sH));
                                    syncServiceHandler.makeServiceCall(NabActions.UPDATEACCOUNT, hashMap);
                                }
                            });

                    // The positive button only closes the dialog and leaves the selection
                    // unchanged.
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.mN),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.setOwnerActivity(getActivity());
                    dialog.show();
                }
            }
        });
        // Every view creation, including a restored one, asks for a fresh account summary;
        // onNabCallSuccess then rebuilds the plan list from the reply.
        currentNabActions = NabActions.GET_ACCOUNT_SUMMARY;
        showProgressDialog(getString(R.string.oj));
        syncServiceHandler.makeServiceCall(NabActions.GET_ACCOUNT_SUMMARY, null);

        // Keeps the usage display live; the matching unregister is in onDestroy.
        mPreferencesEndPoint.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        displayShareEverythingMessage(view);
        return view;
    }

    /**
     * Each call creates a new non-cancelable spinner and replaces the field, so only the latest
     * dialog is dismissed by the service callbacks.
     */
    void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(getSherlockActivity());
        progressDialog.setOwnerActivity(getSherlockActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private void displayShareEverythingMessage(View parentView) {
        // Picks one of two notice views by the truncated size of the existing plan: a value of 5
        // uses ky, a value of 25 uses kz, and any other value shows nothing.
        UnitValuePair uvp = UnitValuePair.truncateSize(Math.round(signUpObject.getExistingFeature().quota * 1024.0
                * 1024.0));
        TextView textView = null;
        if (uvp.getValue() == 5) {
            textView = (TextView) parentView.findViewById(R.id.ky);
        } else if (uvp.getValue() == 25) {
            textView = (TextView) parentView.findViewById(R.id.kz);
        }
        if (textView != null) {
            textView.setText(getString(R.string.oh));
            textView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        mPreferencesEndPoint.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the credentials screen replays a call; anything else goes
        // to the default handling.
        if (requestCode == REQUEST_CREDENTIALS && resultCode == Activity.RESULT_OK) {
            // The action name travels through WifiLogin as the "service_call" extra; valueOf
            // throws if the name matches no NabActions constant.
            NabActions nabActions = NabActions.valueOf(data.getStringExtra("service_call"));
            HashMap<String, Object> mapService = null;
            switch (nabActions) {
            // UPDATEACCOUNT needs its featureCode again, while other actions are resent with a
            // null parameter map.
            case UPDATEACCOUNT:
                mapService = new HashMap<String, Object>();
                mapService.put("featureCode", selectedPlanId);
                break;

            default:
                break;
            }
            syncServiceHandler.makeServiceCall(nabActions, mapService);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request code for the WifiLogin screen launched from onNabCallFail.
     */
    private static final int REQUEST_CREDENTIALS = 37;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The list has a header view, so the raw position is shifted to index mDataPlan_data; the
        // header and footer were added as non-selectable.
        position -= mListView.getHeaderViewsCount();
        selectedDataPlan = mDataPlan_data[position];
        // Only one plan is marked selected at a time; all flags are cleared before the chosen one
        // is set.
        for (DataPlan d : mDataPlan_data) {
            d.selected = false;
        }
        selectedDataPlan.selected = true;
        mAdapter.notifyDataSetChanged();
        // For example, a usage of 3,000 against a plan size of 2,000 keeps Next disabled, while a
        // usage equal to the plan size enables it.
        if (mCurrentUsage > selectedDataPlan.size) {
            mNextButton.setEnabled(false);
        } else {
            mNextButton.setEnabled(true);
        }
    }

    private void initializeListView(View view, LayoutInflater inflater) {
        mListView = (ListView) view.findViewById(android.R.id.list);
        View header = inflater.inflate(R.layout.ct, null);
        mListView.addHeaderView(header, null, false);
        View footer = inflater.inflate(R.layout.cs, null);
        mListView.addFooterView(footer, null, false);
    }

    private void updateUsage() {
        // A stored value of -1 means no usage is known, and in that case neither the stored
        // SignUpObject nor mCurrentUsage changes.
        long newSizeUsed = mPreferencesEndPoint.getLong("onlineStorageUsed", -1L);
        if (newSizeUsed != -1) {
            ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(getActivity()
                    .getApplicationContext(), "ch_prefs", 0);
            signUpObject = complexPreferences.getObject("sign_up_object_13_5", SignUpObject.class);
            if (signUpObject != null) {
                signUpObject.sizeSelected = newSizeUsed;
                // The new usage is written back so later reads of sizeSelected in this class see
                // it.
                complexPreferences.putObject("sign_up_object_13_5", signUpObject);
                complexPreferences.commit();
            }
            mCurrentUsage = newSizeUsed;
        }
    }

    final void updateDisplayQuota() {
        final Feature currentFeature = signUpObject.getExistingFeature();
        UnitValuePair usage = UnitValuePair.truncateSize(Math.round((double) signUpObject.sizeSelected));
        UnitValuePair quotaSize = UnitValuePair.truncateSize(Math.round(currentFeature.quota * 1024.0 * 1024.0));
        // Usage above the current quota is clamped to the quota and saved, so a sizeSelected of
        // 6,000,000,000 on a 5120 quota becomes 5,368,709,120.
        if (Math.round((double) signUpObject.sizeSelected) > Math.round(currentFeature.quota * 1024.0 * 1024.0)) {
            signUpObject.sizeSelected = currentFeature.quota * 1024L * 1024L;
            ComplexPreferences complexPreferences = ComplexPreferences
                    .getComplexPreferences(getSherlockActivity(), "ch_prefs", 0);
            complexPreferences.putObject("sign_up_object_13_5", signUpObject);
            complexPreferences.commit();
            usage = UnitValuePair.truncateSize(Math.round((double) signUpObject.sizeSelected));
        }
        // The quota always prints without decimals; usage keeps decimals only when its unit is
        // gigabytes, and it never prints in bytes or kilobytes.
        quotaSize.setForceNoDecimals(true);
        if (!usage.getUnit().equals(ByteUnit.GIGA_BYTES)) {
            usage.setForceNoDecimals(true);
        }
        usage.setForceNoBytesOrKBytes(true);
        // The charge is parsed as a number, so a non-numeric charge string throws; a zero charge
        // uses the plain quota string, and a positive one adds an annual or a non-annual price
        // ending.
        if (Double.parseDouble(currentFeature.charge) > 0) {
            String ending;
            if (currentFeature.chargeFrequency.equals("ANNUAL")) {
                ending = getString(R.string.eu, currentFeature.charge);
            } else {
                ending = getString(R.string.ev, currentFeature.charge);
            }
            mCurrentQuotaView.setText(getResources().getString(R.string.er, quotaSize.toString(), ending));
        } else {
            mCurrentQuotaView.setText(getResources().getString(R.string.es, quotaSize.toString()));
        }
        long percentage = 0;
        // The percentage stays 0 when either value is zero, and is capped at 100; a usage of 1.5
        // GB on a 5 GB quota gives round(30.0) = 30%.
        if (usage.getValue() > 0 && quotaSize.getValue() > 0) {
            percentage = Math.round(100.0 * usage.getByte() / quotaSize.getByte());
            if (percentage > 100) {
                percentage = 100;
            }
        }
        String text = getResources().getString(R.string.pY, usage.toString(), quotaSize.toString(),
                String.valueOf(percentage) + "%");
        mCurrentUsageView.setText(text);
        // Both values are divided by 1024 before the int cast so sizes up to about 2^41 fit the
        // ProgressBar's int range.
        mQuotaBar.setMax((int) (mActualPlanSize / 1024));
        mQuotaBar.setProgress((int) (signUpObject.sizeSelected / 1024));
    }

    private void updatePlan() {
        // The chosen plan becomes the stored feature code before the rows and display are updated.
        signUpObject.featureCode = selectedDataPlan.id;
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(getActivity()
                .getApplicationContext(), "ch_prefs", 0);
        complexPreferences.putObject("sign_up_object_13_5", signUpObject);
        complexPreferences.commit();
        for (DataPlan dataPlan : mDataPlan_data) {
            // Plans are compared by identity, so only the very object held in selectedDataPlan
            // becomes current and loses its selected flag.
            if (selectedDataPlan == dataPlan) {
                dataPlan.current = true;
                dataPlan.selected = false;
            } else {
                dataPlan.current = false;
            }
        }
        // The adapter and the stored "onlineStorageAll" value must see the new plan size, so this
        // is set before both.
        mActualPlanSize = selectedDataPlan.size;
        updateDisplayQuota();
        storeActualPlanToPreferences(mActualPlanSize);
        mAdapter.setActualPlanSize(mActualPlanSize);
        mAdapter.notifyDataSetChanged();
    }

    private void storeActualPlanToPreferences(long newSize) {
        if (mPreferencesEndPoint != null) {
            long prevPlanSize = mPreferencesEndPoint.getLong("onlineStorageAll", -1L);
            // The remind-me-later timestamp is dropped only when a previous size exists and
            // differs from the new one; the first store, when the old value is -1, leaves it in
            // place.
            if (prevPlanSize != -1 && newSize != prevPlanSize) {
                this.mLog.d(LOG_TAG, "storage changed, prev: %d, now: %d, remove remind me later value",
                        prevPlanSize, newSize);
                mPreferencesEndPoint.remove("remind_me_later_time_stamp");
            }
            mPreferencesEndPoint.putLong("onlineStorageAll", newSize);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Saves what onCreateView restores: the plan rows, both sizes and the current selection,
        // which may be null.
        state.putParcelableArray(DATA_PARCEL_KEY, mDataPlan_data);
        state.putLong(SIZE_PARCEL_KEY, mActualPlanSize);
        state.putLong(USAGE_PARCEL_KEY, mCurrentUsage);
        state.putParcelable(SELETED_PLAN_PARCEL_KEY, selectedDataPlan);
    }

    @SuppressLint("NewApi")
    @Override
    public void onNabCallSuccess(NabActions action, Map<String, Object> result) {
        // Results that arrive after the fragment has left its activity are ignored.
        if (getSherlockActivity() != null) {
            mDialogFactory.dismissDialog(getActivity(), progressDialog);

            if (action == NabActions.UPDATEACCOUNT) {
                // A successful upgrade updates the stored plan and the display, then closes the
                // whole activity.
                updatePlan();
                mToastFactory.makeText("Account upgraded", Toast.LENGTH_SHORT).show();
                getSherlockActivity().finish();
            } else if (action == NabActions.GET_ACCOUNT_SUMMARY) {

                // An empty or null summary leaves the current list and display as they are; only
                // the progress dialog is dismissed.
                if (result != null && result.size() > 0) {
                    ArrayList<Feature> features = new ArrayList<Feature>();
                    if (result.containsKey("available_feature_codes")) {
                        Hashtable<String, Vector<String>> codes = (Hashtable<String, Vector<String>>) result
                                .get("available_feature_codes");
                        for (Map.Entry<String, Vector<String>> entry : codes.entrySet()) {
                            // Each map key is passed as the feature's second constructor argument;
                            // its vector must hold at least five strings, with element 2 parsed as
                            // an Integer and element 0 as a boolean.
                            Feature availablefeature = new Feature(entry.getValue().get(1), entry.getKey(), Integer
                                    .valueOf(entry.getValue().get(2)), entry.getValue().get(3), entry.getValue().get(4),
                                    Boolean.parseBoolean(entry.getValue().get(0)));
                            features.add(availablefeature);
                        }
                    }
                    String feature_code = null;
                    // If the summary has no existing feature code, the stored featureCode becomes
                    // null.
                    if (result.containsKey("existing_feature_code")) {
                        feature_code = (String) result.get("existing_feature_code");
                    }
                    ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(
                            getSherlockActivity().getApplicationContext(), "ch_prefs", 0);
                    SignUpObject signUpObject = complexPreferences.getObject("sign_up_object_13_5", SignUpObject.class);
                    // A returned email is stored in the SignUpObject and also written to the
                    // "email.address" row of the sync settings table.
                    if (result.containsKey("email")) {
                        signUpObject.email = (String) result.get("email");
                        ContentValues values = new ContentValues();
                        values.put("name", "email.address");
                        values.put("value", signUpObject.email);
                        Settings.SettingsTable.updateSettingByName(getSherlockActivity().getContentResolver(),
                                "email.address", values);

                    }
                    // The stored feature list is replaced entirely by the summary's list before
                    // the plan rows are rebuilt from it.
                    signUpObject.features = features;
                    signUpObject.featureCode = feature_code;
                    complexPreferences.putObject("sign_up_object_13_5", signUpObject);
                    complexPreferences.commit();
                    this.signUpObject = signUpObject;
                    List<Feature> listFeatures = this.signUpObject.getSortedFeatures();
                    // Same construction as in onCreateView, with the same reliance on exactly one
                    // feature matching the existing code.
                    mDataPlan_data = new DataPlan[listFeatures.size() - 1];
                    int i = 0;
                    for (int j = listFeatures.size() - 1; j >= 0; j--) {
                        Feature feature = listFeatures.get(j);
                        if (!this.signUpObject.getExistingFeature().featureCode.equals(feature.featureCode)) {
                            mDataPlan_data[i++] = new DataPlan(feature.featureCode, feature.name, feature.charge,
                                    feature.quota * 1024L * 1024L, false, this.signUpObject.getExistingFeature().featureCode
                                    .equals(feature.featureCode), feature.chargeFrequency);
                        }
                    }
                    mAdapter.clear();
                    // ArrayAdapter.addAll exists only from Honeycomb on, so older platforms add
                    // rows one at a time.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        mAdapter.addAll(mDataPlan_data);
                    } else {
                        for (DataPlan dataPlan : mDataPlan_data) {
                            mAdapter.add(dataPlan);
                        }
                    }
                    mActualPlanSize = this.signUpObject.getExistingFeature().quota * 1024L * 1024L;
                    updateDisplayQuota();
                    mAdapter.setActualPlanSize(this.signUpObject.getExistingFeature().quota * 1024L * 1024L);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onNabCallFail(final NabException e) {
        if (getSherlockActivity() != null) {
            // Error code 37 sends the user to WifiLogin with the failed action's name;
            // onActivityResult replays that action when the screen returns RESULT_OK.
            if (e.getErrorCode() == 37) {
                mDialogFactory.dismissDialog(getActivity(), progressDialog);
                Intent intent = new Intent(getSherlockActivity(), WifiLogin.class);
                intent.putExtra("service_call", currentNabActions.toString());
                startActivityForResult(intent, REQUEST_CREDENTIALS);

            } else {
                // Other failures close the spinner and show an error dialog built by
                // mErrorDisplayFactory on the UI thread.
                mDialogFactory.dismissDialog(getActivity(), progressDialog);
                getSherlockActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        errorDisplayer = mErrorDisplayFactory.newErrorDisplayer(getSherlockActivity());
                        errorDisplayer.showErrorDialog(e);

                    }
                });

            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only changes to "onlineStorageUsed" matter here, and only while the fragment is
        // attached.
        if (getActivity() != null && "onlineStorageUsed".equals(key)) {
            updateUsage();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The display, the adapter's fit marking and the Next button are refreshed on
                    // the UI thread with the new usage.
                    updateDisplayQuota();
                    mAdapter.setActualUsage(mCurrentUsage);
                    mAdapter.notifyDataSetChanged();
                    // Applies the same fit rule as onItemClick, so a rise in usage can disable
                    // Next for a plan that was already selected.
                    if (selectedDataPlan != null && mCurrentUsage <= selectedDataPlan.size) {
                        mNextButton.setEnabled(true);
                    } else {
                        mNextButton.setEnabled(false);
                    }
                }
            });
        }
    }
}
