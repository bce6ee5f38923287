/*
 * Settings screen that sends the user's buddy sync choice through a switch, links to other
 * settings screens, and lists blocked buddies that can be unblocked one at a time. Every service
 * call goes through nabSyncServiceHandler, and the results come back to onNabCallSuccess or
 * onNabCallFail, which dismiss the progress dialogs and start the next step. A launch with the
 * from-setting extra runs ShowBlockBuddyAsyncTask, which fills the list and then asks for
 * BUDDY_GET_PREFERENCE. That reply either uploads a dirty local profile with SET_PROFILE_CONTACT
 * or fetches it with GET_PROFILE_CONTACT, and either result refreshes the switch and the profile
 * row. The switch listener and the failure path both compare against the status stored in
 * mNabUtil.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.torsavio.android.dsp.log.LogImpl;
import com.torsavio.android.sync.provider.ContactsCloud;
import com.torsavio.android.sync.provider.Settings;
import com.torsavio.android.wsgModel.contactsCommonObjects.Contact;
import com.torsavio.android.wsgModel.contactsCommonObjects.Telephone;
import com.torsavio.android.wsgModel.contactsCommonObjects.TelephoneTypeEnum;
import com.bridato.syncdrive.android.model.Constants.AuthResponseStage;
import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandlerFactory;
import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.bridato.syncdrive.android.model.nab.Util.NabUtil;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.widget.TransparentProgressDialog;
import com.bridato.syncdrive.android.ui.nab.NabSettingsActivity;
import com.bridato.syncdrive.android.ui.nab.model.BlockBuddyRow;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayer;
import com.bridato.syncdrive.android.ui.nab.util.WSGHttpImageDownloader;
import com.squareup.picasso.Picasso;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class ProfileSettings extends AbstractLauncherActivity implements NabResultHandler{
    /**
     * Base URL for buddy photos, built once in onCreate; the adapter appends the buddy id,
     * "/picture/" and the photo URI.
     */
    String contactsUrl;
    /**
     * Sends every service call made by this screen; its results arrive in the NabResultHandler
     * callbacks below.
     */
    NabSyncServiceHandler nabSyncServiceHandler;
    /**
     * Blocked buddies from the most recent run of either list task; the adapter's unblock click
     * reads from this field by position.
     */
    ArrayList<BlockBuddyRow> blockBuddyRows;

    BuddySettingsAdapter buddySettingsAdapter;
    /**
     * Status requested by the last switch toggle, written to mNabUtil only when
     * BUDDY_SET_PREFERENCE succeeds.
     */
    boolean buddySyncOn;
    private String logTag = ProfileSettings.class.getSimpleName();
    /**
     * Package-visible so that UpdateSyncSwitchRunnable can reset it after a failed call.
     */
    CompoundButton buddySyncSwitch;
    /**
     * Shown as non-cancelable during switch and unblock calls; every success and failure callback
     * dismisses it.
     */
    TransparentProgressDialog transparentProgressDialog;
    /**
     * Uses WSGHttpImageDownloader for its downloads and is shut down in onDestroy.
     */
    Picasso picasso;
    @Inject
    NabUtil mNabUtil;
    @Inject
    NabSyncServiceHandlerFactory mNabSyncServiceHandlerFactory;
    @Inject
    ErrorDisplayFactory mErrorDisplayerFactory;
    /**
     * Created in onNabCallFail just before ShowErrorRunnable reads it.
     */
    ErrorDisplayer errorDisplayer;
    @Inject
    protected ActivityLauncher mActivityLauncher;
    RelativeLayout buddyProfileLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_settings_activity);
        // The owner's number is read from the private ch_prefs file; if it is missing, string
        // concatenation puts the text null into contactsUrl.
        SharedPreferences ownerPreferences = getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
        String ownerMdn = ownerPreferences.getString("phoneNumber", null);
        Picasso.Builder builder = new Picasso.Builder(this);
        builder.downloader(new WSGHttpImageDownloader(this));
        picasso = builder.build();
        // For a wsg.url of X and an owner number of 555, this gives
        // X/wsg/public/nab/v1/555/ab/contacts/.
        contactsUrl = Settings.SettingsTable.getStringSetting(getContentResolver(), "wsg.url")
            + "/wsg/public/nab/v1/" + ownerMdn + "/ab/contacts/";
        // The handler receives this activity, which implements NabResultHandler for the callbacks
        // below.
        nabSyncServiceHandler = mNabSyncServiceHandlerFactory.newNabSyncServiceHandler(this);
        transparentProgressDialog = new TransparentProgressDialog(this);
        
        //*****Action bar settings start*****//
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        setActionBarTitle(R.string.title_settings);
        //*****Action bar settings end*****//
        
        RelativeLayout generalRelativeLayout = (RelativeLayout) findViewById(R.id.general_layout);
        generalRelativeLayout.setBackgroundResource(R.drawable.grouped_background);
        // Each of the three rows opens its own settings screen and finishes this activity, so it
        // does not stay on the back stack.
        generalRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent buddiesSetting = new Intent(ProfileSettings.this, GeneralSettingsActivity.class);
                startActivity(buddiesSetting);
                finish();
            }
        });
        
        RelativeLayout notificationsLayout = (RelativeLayout) findViewById(R.id.notifications_layout);
        // When the resource flag is false the row is hidden, but its listener is still set.
        if(!getResources().getBoolean(R.bool.is_notifications_enabled)){
            notificationsLayout.setVisibility(View.GONE);
        }
        notificationsLayout.setBackgroundResource(R.drawable.grouped_background);
        notificationsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent buddiesSetting = new Intent(ProfileSettings.this, NotificationsSettingsActivity.class);
                startActivity(buddiesSetting);
                finish();
            }
        });
        
        buddyProfileLayout = (RelativeLayout) findViewById(R.id.buddy_profile_layout);
        buddyProfileLayout.setBackgroundResource(R.drawable.grouped_background);
        buddyProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent buddiesSetting = new Intent(ProfileSettings.this, BuddyProfileSettings.class);
                startActivity(buddiesSetting);
                finish();
            }
        });
        // Once the profile number is validated the profile row is hidden; the profile contact
        // callbacks repeat this check after a refresh.
        if (mNabUtil.isBuddyProfileMdnValidated()) {
            buddyProfileLayout.setVisibility(View.GONE);
        }

        buddySyncSwitch = (CompoundButton) findViewById(R.id.buddy_sync_switch);
        // The checked state is set before the listener is attached, so this first setting sends no
        // service call.
        if (mNabUtil.isBuddySyncStatusOn()) {
            buddySyncSwitch.setChecked(true);
        } else {
            buddySyncSwitch.setChecked(false);
        }

        buddySyncSwitch.setOnCheckedChangeListener(new EnableBuddySycnListener());

        // Only the extra intent.from.setting with the value intent.from.setting.value loads the
        // blocked list and starts the preference chain; otherwise the list is left without an
        // adapter.
        if (getIntent() != null) {
            if (getIntent().getStringExtra("intent.from.setting") != null
                    && getIntent().getStringExtra("intent.from.setting").equals("intent.from.setting.value")) {
            	new ShowBlockBuddyAsyncTask(mLog).execute();
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        // Releases the Picasso instance built in onCreate.
        picasso.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.settings_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Up navigation uses returnToSettings, the same path as the back key.
        if (itemId == android.R.id.home) {
            returnToSettings();
        } else if (itemId == R.id.menu_delete) {

            // The delete item opens a dialog about blocking; its OK button opens
            // UnBlockContactActivity and leaves this screen open.
            String title = getString(R.string.block_buddies_dlg_title);

            String message = getString(R.string.block_buddies_dlg_msg);
            String positiveBtn = getString(R.string.ok_capital_label);

            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent unBlockIntent = new Intent(ProfileSettings.this, UnBlockContactActivity.class);
                    startActivity(unBlockIntent);
                }
            };

            DialogDetails dialogDetails = new DialogDetails(this, DialogDetails.MessageType.INFORMATION, title,
                    message, null, positiveListener, positiveBtn, null);
            // Cancelling the dialog finishes this screen, which pressing OK does not do.
            dialogDetails.setCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ProfileSettings.this.finish();
                }
            });
            CustomAlertDialog dialog = mDialogFactory.createDialog(dialogDetails);
            dialog.setCancelable(true);
            dialog.setOwnerActivity(this);
            dialog.show();
        }
        // Every item is reported as handled, including unknown ids.
        return true;
    }

    @Override
    public void onNabCallSuccess(NabActions action, Map<String, Object> details) {
        mLog.d(logTag, "onNabCallSuccess ");
        // The transparent dialog is dismissed for every action, because both toggle and unblock
        // show it; only the profile contact cases dismiss the spinner.
        mDialogFactory.dismissDialog(this, transparentProgressDialog);
        switch (action) {
        case MODIFY_BUDDY_STATUS:
        	// An unblock succeeded, so the blocked list is read again and rebuilt.
        	new LoadBlockBuddiesAsyncTask(mLog).execute();
            break;
        case BUDDY_SET_PREFERENCE:
            // The toggle is stored only now, so a failed call leaves the stored status unchanged
            // for the switch reset.
            mNabUtil.updateBuddySyncStatus(buddySyncOn);
            break;
        case BUDDY_GET_PREFERENCE:
            String statusString = (String) details.get("buddystatus");
            mLog.e(logTag, "BUDDY_GET_PREFERENCE: status %s", statusString);
            // A missing or empty status keeps the stored value; on, in any letter case, stores
            // true, and any other value stores false.
            if (statusString != null && statusString.length() > 0) {
                if (statusString.equalsIgnoreCase("on")) {
                    mNabUtil.updateBuddySyncStatus(true);
                } else {
                    mNabUtil.updateBuddySyncStatus(false);
                }
            }

            // A profile row with the dirty flag means local edits that must be uploaded; without
            // one, the profile is fetched from the service instead.
            Cursor cursor = mNabUtil.getProfileDataExistWithDirtyFlag();
            if (cursor != null && cursor.getCount() > 0) {
                int mContactId = 0;
                // The loop keeps the id of the last row, so for rows with ids 4 and then 9 the
                // contact id is 9.
                while (cursor.moveToNext()) {
                    mContactId = cursor.getInt(cursor.getColumnIndex("_id"));
                }

                // Collect profile datails from db
                Cursor cursorData = getContentResolver().query(ContactsCloud.Data.CONTENT_URI, null,
                        "contact_id=?", new String[] { String.valueOf(mContactId) }, null);
                Contact user = Contact.create(LogImpl.getInstance());
                user.setProfile(true);
                String firstName = "";
                String lastName = "";
                String mobileNumber = "";
                // All phone rows share one Telephone, so the last phone row's number wins and the
                // list sent always holds exactly one entry.
                Telephone telephone = new Telephone();
                while (cursorData.moveToNext()) {
                    String mimeType = cursorData.getString(cursorData.getColumnIndex("mimetype"));
                    // A name row gives the first name from data2 and the last name from data3.
                    if (mimeType.equals("vnd.vcast.cursor.item/name")) {
                        firstName = cursorData.getString(cursorData.getColumnIndex("data2"));
                        lastName = cursorData
                                .getString(cursorData.getColumnIndex("data3"));

                        user.setFirstName(firstName);
                        user.setLastName(lastName);

                    } else if (mimeType.equals("vnd.vcast.cursor.item/phone_v2")) {
                        int currentColumnTypeKind = cursorData.getInt(cursorData
                                .getColumnIndex("data2"));
                        mobileNumber = cursorData.getString(cursorData.getColumnIndex("data1"));
                        telephone.setNumber(mobileNumber);
                        // The type is set to MOBILE only when data2 equals 2; otherwise it stays
                        // as it was.
                        if (currentColumnTypeKind == 2) {
                            telephone.setType(TelephoneTypeEnum.MOBILE.toString());
                        }
                    }
                }

                cursorData.close();
                List<Telephone> listTelephones = new ArrayList<Telephone>();
                listTelephones.add(telephone);
                user.setTelephones(listTelephones);
                Map<String, Object> argumentDetails = new HashMap<String, Object>();
                argumentDetails.put("profilecontact", user);
                // When SET_PROFILE_CONTACT succeeds, its case below refreshes the switch and the
                // profile row.
                nabSyncServiceHandler.makeServiceCall(NabActions.SET_PROFILE_CONTACT, argumentDetails);
            } else {
                nabSyncServiceHandler.makeServiceCall(NabActions.GET_PROFILE_CONTACT, null);
            }
            // The dirty-flag cursor is closed after either branch.
            if (cursor != null) {
                cursor.close();
            }
            break;
        case GET_PROFILE_CONTACT:
            // setChecked with the stored value fires the listener, which returns early because the
            // values match, so no new call is sent.
            if (mNabUtil.isBuddySyncStatusOn()) {
                buddySyncSwitch.setChecked(true);
            } else {
                buddySyncSwitch.setChecked(false);
            }
            if (mNabUtil.isBuddyProfileMdnValidated()) {
                buddyProfileLayout.setVisibility(View.GONE);
            }
            // Dismisses the spinner opened by ShowBlockBuddyAsyncTask, which ends the chain.
            mDialogFactory.dismissDialog(this, progressDialog);
            break;
        case SET_PROFILE_CONTACT:
            // This is the same refresh as GET_PROFILE_CONTACT, run once the upload completes.
            if (mNabUtil.isBuddySyncStatusOn()) {
                buddySyncSwitch.setChecked(true);
            } else {
                buddySyncSwitch.setChecked(false);
            }
            if (mNabUtil.isBuddyProfileMdnValidated()) {
                buddyProfileLayout.setVisibility(View.GONE);
            }
            mDialogFactory.dismissDialog(this, progressDialog);
            break;
        default:
            break;
        }
    }
    

    @Override
    public void onNabCallFail(NabException exception) {
        mLog.d(logTag, "onNabCallFail ");
        // Both dialogs are dismissed, because the failure can follow a toggle, an unblock or the
        // profile chain.
        mDialogFactory.dismissDialog(this, progressDialog);
        mDialogFactory.dismissDialog(this, transparentProgressDialog);

        // The switch returns to the stored status; the listener's equality check stops this from
        // sending another call.
        this.runOnUiThread(new UpdateSyncSwitchRunnable(this));
        // This must be assigned before ShowErrorRunnable runs, because the runnable reads this
        // field.
        errorDisplayer = mErrorDisplayerFactory.newErrorDisplayer(this);
        this.runOnUiThread(new ShowErrorRunnable(this, exception));
    }
    

    @Override
    protected void refreshViews(boolean showCancelredMsg) {
        
    }

    @Override
    protected void setUpViews(AuthResponseStage connectApiStage, boolean isCancelled) {

    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key goes to the base class first; back then also returns to NabSettingsActivity, and
        // the base result is still returned.
        boolean ret = super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
           returnToSettings();
        }
        return ret;
    }
    
    private void returnToSettings(){
        // CLEAR_TOP brings an existing NabSettingsActivity forward and removes the screens above
        // it; this activity then finishes.
        Intent buddiesSetting = new Intent(this, NabSettingsActivity.class);
        buddiesSetting.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(buddiesSetting);
        finish();
    }

    /**
     * Every toggle that differs from the stored status shows a non-cancelable progress dialog and
     * sends the requested status.
     * buddySyncOn holds that request until BUDDY_SET_PREFERENCE succeeds and it is stored.
     */
    private class EnableBuddySycnListener implements CompoundButton.OnCheckedChangeListener {

        /**
         * The early return makes programmatic resets to the stored value silent.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked == mNabUtil.isBuddySyncStatusOn()) {
                return;
            }
            transparentProgressDialog.setCancelable(false);
            transparentProgressDialog.show();
            Map<String, Object> argumentsMap = new HashMap<String, Object>();
            if (isChecked) {
                buddySyncOn = true;
                argumentsMap.put("buddystatus", "on");
            } else {
                buddySyncOn = false;
                argumentsMap.put("buddystatus", "off");
            }
            nabSyncServiceHandler.makeServiceCall(NabActions.BUDDY_SET_PREFERENCE, argumentsMap);
        }

    }
    
    /**
     * Shows each blocked buddy with a name, a photo and an unblock button.
     */
    public class BuddySettingsAdapter extends ArrayAdapter<BlockBuddyRow> {
        Context context;
        private ArrayList<BlockBuddyRow> rows;

        public BuddySettingsAdapter(Context context, int resource, ArrayList<BlockBuddyRow> list) {
            super(context, resource, list);
            this.context = context;
            // rows is a separate list, so clear and other changes to the list given to the super
            // constructor do not affect it.
            rows = new ArrayList<BlockBuddyRow>();
            rows.addAll(list);
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row view is inflated only when none is recycled; the holder caches its child
            // views in the tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.block_buddy_row, null);
                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.contact_name);
                // The name is drawn underlined by adding the underline paint flag.
                viewHolder.nameView.setPaintFlags(viewHolder.nameView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                viewHolder.removeButton = (ImageView) convertView.findViewById(R.id.contact_delete_icon);
                viewHolder.photoView = (ImageView) convertView.findViewById(R.id.contact_icon);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Rows are recycled, so the unblock action is bound to the current position every time
            viewHolder.removeButton.setTag(i);

            viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The buddy is read from blockBuddyRows at the bound position, and a one-id
                    // list is sent with the status unblocked; on success the list is reloaded.
                    final BlockBuddyRow buddyProfileRow = blockBuddyRows.get(i);

                    transparentProgressDialog.setCancelable(false);
                    transparentProgressDialog.show();
                    
                    Map<String, Object> arguments = new HashMap<String, Object>();
                    List<String> blockBuddyIds = new ArrayList<String>();
                    blockBuddyIds.add(buddyProfileRow.getBuddycontactId());
                    arguments.put("buddiesguid", blockBuddyIds);
                    arguments.put("buddiesstatustype", "unblocked");
                    nabSyncServiceHandler.makeServiceCall(NabActions.MODIFY_BUDDY_STATUS, arguments);
                }
            });
            BlockBuddyRow row = rows.get(i);
            if (row != null) {
                viewHolder.nameView.setText(row.getBuddyName());

                // For buddy id g1 and photo URI p, this loads contactsUrl + g1/picture/p, shows
                // no_avatar until the image arrives and scales it to the view.
                picasso.load(contactsUrl + row.getBuddycontactId() + "/picture/" + row.getBuddyPhotoURI())
                    .placeholder(R.drawable.no_avatar)
                    .fit()
                    .into(viewHolder.photoView);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView nameView;
            ImageView removeButton;
            ImageView photoView;
        }
    }


    /**
     * Replaces the inherited progressDialog with a new non-cancelable spinner, which the profile
     * contact callbacks and onNabCallFail dismiss; a null message leaves it without text.
     */
    final void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setOwnerActivity(this);
        if (message != null) {
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    /**
     * Reads every contact whose buddy_user_status is blocked, shows them in the list, then starts
     * the preference chain with BUDDY_GET_PREFERENCE.
     */
    private class ShowBlockBuddyAsyncTask extends AsyncTask {
        public ShowBlockBuddyAsyncTask(Log log) {
			super(log);
		}

		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner stays up through the preference chain until a profile contact result or
            // a failure dismisses it.
            showProgressDialog("Updating the profile.");
        }
        @Override
        protected Object doInBackground(Object... object) {
            String[] projection = new String[] { "wsgid", "photo_uri", "display_name" };
            String selection = "buddy_user_status=?";
            String[] selectionArgs = new String[] {"blocked"};
            Cursor cursor = getContentResolver().query(ContactsCloud.Contacts.CONTENT_URI, projection, selection, selectionArgs, null);

            // Each run replaces the field with a new list; if no rows match, the list stays empty
            // and nothing is shown.
            blockBuddyRows = new ArrayList<BlockBuddyRow>();
            if (cursor.getCount() > 0) {
                Uri photoUri;
                while (cursor.moveToNext()) {
                    String buddycontactId = cursor.getString(cursor.getColumnIndex("wsgid"));
                    String buddyName = cursor.getString(cursor.getColumnIndex("display_name"));
                    String photoUriString = cursor.getString(cursor.getColumnIndex("photo_uri"));
                    // A missing or empty photo_uri becomes a null Uri.
                    if(photoUriString != null && photoUriString.length() > 0) {
                        photoUri = Uri.parse(photoUriString);
                    } else {
                        photoUri = null;
                    }
                    BlockBuddyRow buddyProfileRow = new BlockBuddyRow();
                    buddyProfileRow.setBuddycontactId(buddycontactId);
                    buddyProfileRow.setBuddyName(buddyName);
                    buddyProfileRow.setBuddyPhotoURI(photoUri);
                    buddyProfileRow.setBuddycontactId(buddycontactId);
                    blockBuddyRows.add(buddyProfileRow);
                }
            }
            cursor.close();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute((Void)result);
            buddySettingsAdapter = new BuddySettingsAdapter(ProfileSettings.this, R.layout.block_buddy_row, blockBuddyRows);
            ListView listView = (ListView) findViewById(R.id.block_buddylist_rows);

            listView.setAdapter(buddySettingsAdapter);
            listView.setItemsCanFocus(true);
            // The adapter is already set, so the list is in place before the preference reply
            // arrives.
            nabSyncServiceHandler.makeServiceCall(NabActions.BUDDY_GET_PREFERENCE, null);
        }
    }

    /**
     * Reloads the blocked list after an unblock; unlike ShowBlockBuddyAsyncTask, it shows no
     * spinner and sends no further call.
     */
    private class LoadBlockBuddiesAsyncTask extends AsyncTask {
        public LoadBlockBuddiesAsyncTask(Log log) {
			super(log);
		}

		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This needs the adapter from ShowBlockBuddyAsyncTask, whose rows are the only place
            // unblock clicks come from; clearing it empties the visible list before the query.
            buddySettingsAdapter.clear();
        }
        @Override
        protected Object doInBackground(Object... object) {
            String[] projection = new String[] { "wsgid", "photo_uri", "display_name" };
            String selection = "buddy_user_status=?";
            String[] selectionArgs = new String[] {"blocked"};
            Cursor cursor = getContentResolver().query(ContactsCloud.Contacts.CONTENT_URI, projection, selection, selectionArgs, null);

            blockBuddyRows = new ArrayList<BlockBuddyRow>();
            if (cursor.getCount() > 0) {
                Uri photoUri;
                while (cursor.moveToNext()) {
                    String buddycontactId = cursor.getString(cursor.getColumnIndex("wsgid"));
                    String buddyName = cursor.getString(cursor.getColumnIndex("display_name"));
                    String photoUriString = cursor.getString(cursor.getColumnIndex("photo_uri"));
                    if(photoUriString != null && photoUriString.length() > 0) {
                        photoUri = Uri.parse(photoUriString);
                    } else {
                        photoUri = null;
                    }
                    BlockBuddyRow buddyProfileRow = new BlockBuddyRow();
                    buddyProfileRow.setBuddycontactId(buddycontactId);
                    buddyProfileRow.setBuddyName(buddyName);
                    buddyProfileRow.setBuddyPhotoURI(photoUri);
                    buddyProfileRow.setBuddycontactId(buddycontactId);
                    blockBuddyRows.add(buddyProfileRow);
                }
            }
            cursor.close();
            return null;
        }
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute((Void)result);
            // A new adapter over the new list replaces the cleared one.
            buddySettingsAdapter = new BuddySettingsAdapter(ProfileSettings.this, R.layout.block_buddy_row, blockBuddyRows);
            ListView listView = (ListView) findViewById(R.id.block_buddylist_rows);
            listView.setAdapter(buddySettingsAdapter);
            listView.setItemsCanFocus(true);
            buddySettingsAdapter.notifyDataSetChanged();
        }
    }

}
