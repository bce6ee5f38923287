/*
 * Lets the user choose which data types to sync from a checkbox list and saves those choices to
 * the settings provider. onCreateView loads the DataClass array and binds it through
 * SelectDataClassesAdapter. Checkbox changes and row clicks update the selected flag on entries of
 * that shared array. onOk writes one setting per entry, plus the instant photo upload value for
 * photos, turns sync on when any entry is selected and a cloud account exists, shows a toast and
 * notifies the host. Hosts that implement SettingsContainer are told about dismiss, cancel, back,
 * shown and update events; other hosts are not.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.torsavio.android.sync.provider.Settings.SettingsTable;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.nab.Util.NabUtil;
import com.bridato.syncdrive.android.model.nab.model.SignUpObject;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractLauncherActivity;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.nab.adapters.SelectDataClassesAdapter;
import com.bridato.syncdrive.android.ui.nab.adapters.SelectDataClassesAdapter$DataClasseHolder;
import com.bridato.syncdrive.android.ui.nab.model.DataClass;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils;
import com.bridato.syncdrive.android.ui.util.BaInstalledHelper;
import com.minonia.util.Log;

import javax.inject.Inject;

public class SettingsDataclassesDialog extends AbsSettingsDialogFragment<AbstractLauncherActivity>
implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

	private static final String TAG = "SettingsDataclassesDialog";
	private SignUpObject signUpObject;

	private SelectDataClassesAdapter dataclassAdapter;
	/**
	 * The same array instance is given to the adapter, changed by the click listeners and written
	 * out by onOk.
	 */
	private DataClass[] dataClasses_data;
	@Inject
	ApiConfigManager mApiConfigManager;
	@Inject
	BaseActivityUtils mBaseActivityUtils;
	@Inject
	NabUtil mNabUtil;
	@Inject
	BaInstalledHelper mBaInstalledHelper;
	CustomAlertDialog alertDialog;
	@Inject
	AuthenticationStorage mAuthenticationStorage;
	@Inject
	Log mLog;
	@Inject
	protected ActivityLauncher mActivityLauncher;
	@Inject
	NabUiUtils mNabUiUtils;
	@Inject
	ToastFactory mToastFactory;

	/**
	 * Activity hosting the dialog, notified of its state changes.
	 */
	public interface SettingsContainer {
		/**
		 * When true, dismiss leaves the view in place and only notifies the host.
		 */
		boolean isTwoPane();

		void onDialogDismissed();

		void onDataClassSettingUpdated(DataClass[] dataClasses);

		void onDialogBackKeyPressed();

		void onDialogShown();
	}

	public SettingsDataclassesDialog() {
		super();
	}

	/**
	 * @param title
	 *            the displayed title
	 */
	public SettingsDataclassesDialog(final String title) {
		super(title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.cJ,
				null);
		boolean showsDialog= getShowsDialog();
		if (getArguments() != null) {
			// Without arguments the sign-up object is not set and stays null.
			signUpObject = getArguments().getParcelable(
					"sign_up_object_13_5");
		}
		// The data array is reassigned inside this call and rebuilt on every onCreateView, so
		// unsaved selections from an earlier view are dropped.
		dataclassAdapter = new SelectDataClassesAdapter(mActivity,
				mBaseActivityUtils, mNabUtil, R.layout.aQ,
				dataClasses_data = DataClass.getDataClasses(mActivity,
						mApiConfigManager, mNabUtil, mBaInstalledHelper,
						mBaseActivityUtils, mAuthenticationStorage), this, showsDialog, false, true,
						mActivityLauncher, signUpObject, mAuthenticationStorage);

		ListView listView = (ListView) view.findViewById(android.R.id.list);
		listView.setAdapter(dataclassAdapter);
		listView.setOnItemClickListener(this);

		// Dialog mode hides lS and relies on the dialog's own buttons. Embedded mode shows the
		// layout's buttons and routes them to the base onClick. The padding values are in pixels.
		if(getShowsDialog()){
			listView.setPadding(5,0,0,0);
			view.findViewById(R.id.lS).setVisibility(View.GONE);
		}
		else{
			listView.setPadding(10,0,10,5);
			// make buttons visible
			view.findViewById(R.id.bR).setVisibility(View.VISIBLE);
			view.findViewById(android.R.id.button1).setOnClickListener(this);
			view.findViewById(android.R.id.button2).setOnClickListener(this);

		}
		return view;
	}

	/**
	 * OnCheckedChangeListener implementation
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The checkbox tag must be the DataClass entry that the adapter stored on it.
		DataClass entry = (DataClass) buttonView.getTag();
		entry.selected = isChecked;

		// Unchecking "contacts.sync" also unchecks "google.contacts.sync", and the refresh redraws
		// that box. Checking "contacts.sync" does not re-check it.
		if ("contacts.sync".equals(entry.type) && !isChecked) {
			for (DataClass dataClass : dataClasses_data) {
				if ("google.contacts.sync".equals(dataClass.type)) {
					dataClass.selected = false;
				}
			}
		}
		dataclassAdapter.notifyDataSetChanged();
	}

	/**
	 * OnItemClickListener implementation
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object tag = view.getTag();
		if (tag != null
				&& tag instanceof SelectDataClassesAdapter$DataClasseHolder) {
			((SelectDataClassesAdapter$DataClasseHolder) tag).cbxSelected
			.toggle();
			// The list position indexes the data array directly, which assumes that rows appear in
			// array order.
			dataClasses_data[position].selected = ((SelectDataClassesAdapter$DataClasseHolder) tag).cbxSelected
					.isChecked();
		}
	}

	@Override
	public void onOk() {
		// Settings are saved first. Only dialog mode then closes; the embedded view stays.
		onDataClassSettingUpdated(dataClasses_data);
		if(getShowsDialog())
			dismiss();
	}


	@Override
	public void dismiss(){
		// Only a SettingsContainer host in single-pane mode gets the base dismiss. For any other
		// host the view is not closed, and only SettingsContainer hosts are notified.
		if(mActivity instanceof SettingsContainer){
			if(!((SettingsContainer)mActivity).isTwoPane())
				super.dismiss();
		}

		if(mActivity instanceof SettingsContainer)
			((SettingsContainer)mActivity).onDialogDismissed();
	}


	/**
	 * Called when a dataclass setting is changed
	 * 
	 * @param selectedValues
	 */
	private void onDataClassSettingUpdated(DataClass[] selectedValues) {
		// Sync is enabled when at least one entry is selected.
		boolean enableSync = false;
		for (DataClass dataClass : selectedValues) {
			ContentValues value = new ContentValues();
			value.put("name", dataClass.type);
			// Each entry is stored under its type name as 1 when selected and 0 when not.
			value.put("value", dataClass.selected ? 1 : 0);
			SettingsTable.updateSettingByName(mActivity.getContentResolver(),
					dataClass.type, value);
			if (dataClass.selected) {
				enableSync = true;
			}
			if ("photos.sync".equals(dataClass.type)) {
				ContentValues instant = new ContentValues();
				instant.put("name", "instant.photo.upload");
				// A negative instantUpload is stored as 0; for example, -1 becomes 0 and 2 stays
				// 2.
				instant.put("value",
						(dataClass.instantUpload >= 0) ? dataClass.instantUpload
								: 0);
				SettingsTable.updateSettingByName(mActivity.getContentResolver(),
						"instant.photo.upload", instant);
			}
		}
		// The sync switch is changed only when a cloud account exists.
		if (mNabUiUtils.isCloudAccountCreated()) {
			mNabUiUtils.enableSyncInSettings(enableSync);
		}
		if(mActivity != null)
			mToastFactory.makeText(
					mActivity
					.getString(R.string.pM),
					Toast.LENGTH_SHORT).show();		

		if(mActivity instanceof SettingsContainer)
			((SettingsContainer)mActivity).onDataClassSettingUpdated(dataClasses_data);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// A cancel notifies the host in the same way that dismiss does.
		if(mActivity instanceof SettingsContainer)
			((SettingsContainer)mActivity).onDialogDismissed();
	}

	@Override
	protected boolean onBackKeyPressed() {
		if(mActivity instanceof SettingsContainer)
			((SettingsContainer)mActivity).onDialogBackKeyPressed();
		// The host is told about the back press, but the event is not consumed, so the dialog
		// still handles it.
		return false;
	}

	@Override
	protected void onShown() {
		if(mActivity instanceof SettingsContainer)
			((SettingsContainer)mActivity).onDialogShown();
	}


}
