/*
 * Tablet sign-up step where the user ticks which data classes to back up. The DataClass array is
 * restored from saved state or built fresh, and the list adapter reports check-box changes and
 * clicks back to this activity. Those callbacks keep each row's selected flag, its size and the
 * running total in step. The next button checks one selection rule before continuing, and the back
 * key and returning results decide whether this step finishes.
 */
package com.bridato.syncdrive.android.ui.nab;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.bridato.syncdrive.android.model.nab.model.SignUpObject;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.nab.adapters.SelectDataClassesAdapter;
import com.bridato.syncdrive.android.ui.nab.model.DataClass;
import com.bridato.syncdrive.android.ui.util.BaInstalledHelper;

import java.util.List;

import javax.inject.Inject;

public class TabletSignUpFlowDataClasses extends BaseProvisioningActivity
    implements View.OnClickListener,
    AdapterView.OnItemClickListener,
    CompoundButton.OnCheckedChangeListener {

    /**
     * Saved-state keys for the DataClass array and the selected total.
     */
    private static final String DATA_PARCEL_KEY = "data";

    private static final String SIZE_PARCEL_KEY = "size";

    @Inject
    AuthenticationStorage mAuthenticationStorage;
    @Inject
    BaInstalledHelper mBaInstalledHelper;

    DataClass[] mDataClasses_data;

    /**
     * Sum of the size of every selected class. It changes with each check-box toggle and survives
     * recreation through the saved state.
     */
    int mTotalSizeSelected = 0;

    private SelectDataClassesAdapter adapter;

    private Button next;

    private CustomAlertDialog alertDialog = null;

    List<String> emailAdressList = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Follow the sensor orientation if the feature is enabled
        if (mApiConfigManager.isOrientationChangeEnabled()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        emailAdressList = mNabUtil.getGoogleAccount();
        // The saved array comes back as Parcelable[], which cannot be cast to DataClass[], so its
        // elements are copied into a new typed array instead.
        if (savedInstanceState != null && savedInstanceState.containsKey(DATA_PARCEL_KEY)) {
            Parcelable[] parcelables = savedInstanceState.getParcelableArray(DATA_PARCEL_KEY);
            mDataClasses_data = new DataClass[parcelables.length];
            System.arraycopy(parcelables, 0, mDataClasses_data, 0, parcelables.length);
            mTotalSizeSelected = savedInstanceState.getInt(SIZE_PARCEL_KEY);
        } else {

            mDataClasses_data = DataClass.getDataClasses(getApplicationContext(), mApiConfigManager, mNabUtil, mBaInstalledHelper, mBaseActivityUtils, mAuthenticationStorage);
        }
        setContentView(R.layout.tablet_sign_up_data_classes);
        // Tell the user when the DV account is disabled
        if (mAuthenticationStorage.isDvAccountDisabled()) {
            mNabUiUtils.showDvAccountDisableDialog(this);
        }
    }

    @Override
    public void initView() {
        ListView listView = (ListView)findViewById(android.R.id.list);

        next = (Button)findViewById(R.id.next_button);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                boolean isDVSyncAllowed = true;
                // When the configuration requires contact sync for DV, selecting entry 4 while
                // entry 3 is unselected blocks the next step. This needs at least five entries.
                if (mApiConfigManager.isContactSyncRequiredForDv() && !mDataClasses_data[3].selected && mDataClasses_data[4].selected) {
                    isDVSyncAllowed = false;
                }

                if (!isDVSyncAllowed) {
                    // The dialog is shown only if none exists yet or the existing one is not
                    // showing, so repeated taps do not stack dialogs.
                    if (mNabUiUtils.getContactSizeDialog() == null) {
                        mNabUiUtils.showEnsureChangeBackup13_4(TabletSignUpFlowDataClasses.this, mAuthenticationStorage);
                    } else {
                        if (!mNabUiUtils.getContactSizeDialog().isShowing()) {
                            mNabUiUtils.showEnsureChangeBackup13_4(TabletSignUpFlowDataClasses.this, mAuthenticationStorage);
                        }
                    }
                } else {
                    launchNext();
                }
            }
        });

        // This activity is passed in as the callback, so check-box changes and clicks in the rows
        // reach onCheckedChanged and onClick.
        adapter = new SelectDataClassesAdapter(this, mBaseActivityUtils, mNabUtil, R.layout.select_data_class_item,
                mDataClasses_data, this, false, false, false, mActivityLauncher, signUpObject, mAuthenticationStorage);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArray(DATA_PARCEL_KEY, mDataClasses_data);
        outState.putInt(SIZE_PARCEL_KEY, mTotalSizeSelected);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
            final long id) {
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Each check box is tagged with its DataClass, so the row's flag and size are changed in
        // place.
        DataClass dataClassData = (DataClass)buttonView.getTag();
        dataClassData.selected = isChecked;
        // Example: with maxSize 200 and a total of 50, checking sets size to 200 and the total to
        // 250. Unchecking takes it back to 50 and sets size to 0.
        if (dataClassData.selected) {
            dataClassData.size = dataClassData.maxSize;
            mTotalSizeSelected += dataClassData.size;
        } else {
            mTotalSizeSelected -= dataClassData.size;
            dataClassData.size = 0;
        }

        // If user de selects ContactSync, make sure Google contact is also de selected.
        if ("contacts.sync".equals(dataClassData.type) && !isChecked) {
            // The selected flag is cleared and a selected row's size is removed from the total.
            for (DataClass dc : mDataClasses_data) {
                // Example: unchecking contacts with a selected google row of size 30 and a total
                // of 80 leaves a total of 50.
                if ("google.contacts.sync".equals(dc.type)) {
                    if (dc.selected) {
                        mTotalSizeSelected -= dc.size;
                        dc.size = 0;
                    }
                    dc.selected = false;
                }
            }
        }

        // Redraws the rows so that a cleared google row shows as unchecked.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(final View v) {
    	if (v instanceof CheckBox){
    		CheckBox cb = (CheckBox)v;
        	 DataClass dataClassData = (DataClass)cb.getTag();
        	 // The favorites alert needs the box to be newly checked, the config switch to be on
        	 // and the resource flag to be unset. The earlier dialog is passed back so the helper
        	 // can reuse it.
        	 if (cb.isChecked() && dataClassData.title == R.string.str_favorites && mApiConfigManager.isFavoritesAlertEnabled() && !getResources().getBoolean(R.bool.favorites_alert_suppressed)) {
                 alertDialog = mNabUiUtils.showAlertDialog(this, alertDialog);
             }
    	}
    }

    @Override
    public void getActivityExtras() {
        Bundle extras = getIntent().getExtras();
        signUpObject = (SignUpObject)extras.getParcelable("sign_up_object_13_5");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // The resultCode is passed on as the second argument, which the callee names requestCode.
        handlePrevBackKeyAction(intent, resultCode);
    }

    protected void handlePrevBackKeyAction(Intent intent, int requestCode) {

        // Unless the returning intent has back_key_action set to 1, this step finishes with that
        // code. A missing intent or extra counts as 0, which finishes.
        if (intent == null
                || intent.getIntExtra("back_key_action", 0) != 1) {
            setResult(requestCode);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The result data is set before the base class handles the back key.
            setResultData(0, 1);
        }
        return super.onKeyDown(keyCode, event);
    }

}
