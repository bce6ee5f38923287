/*
 * Shows contacts or groups in a pager: a group's members, contacts to add to a share, or
 * recipients to choose. onCreate reads the intent extras into fields, then picks the layout and
 * title and may request cloud contacts. It then builds fragmentParams for the mode and attaches a
 * MyFragmentAdapter and page indicator. The adapter reads those fields when it creates pages, so
 * they are set first. The fragments report back through FragmentStatusListener: action-mode
 * changes toggle paging, and the back key goes first to a fragment holding a selection. Sync
 * results arrive through NabResultHandler, where a failure is only logged.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;
import com.bridato.syncdrive.android.model.nab.NabResultHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandler;
import com.bridato.syncdrive.android.model.nab.NabSyncServiceHandlerFactory;
import com.bridato.syncdrive.android.model.nab.Util.NabActions;
import com.bridato.syncdrive.android.model.nab.Util.NabUtil;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.fragments.FragmentStatusListener;
import com.bridato.syncdrive.android.ui.gui.widget.CustomViewPager;
import com.bridato.syncdrive.android.ui.gui.widget.PageIndicator;
import com.bridato.syncdrive.android.ui.nab.fragments.ContactListFragmentCursor;
import com.bridato.syncdrive.android.ui.nab.fragments.GroupListFragmentCursor;
import com.bridato.syncdrive.android.ui.nab.util.ActivityLauncher;
import com.bridato.syncdrive.android.ui.nab.util.ErrorDisplayFactory;
import com.bridato.syncdrive.android.ui.nab.util.NabUiUtils;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class GroupsContactsListActivity extends BaseActivity
  implements Constants, NabResultHandler, FragmentStatusListener
{
  private static final String TAG = GroupsContactsListActivity.class.getSimpleName();

  @Inject
  ActivityLauncher mActivityLauncher;

  @Inject
  ErrorDisplayFactory mErrorDisplayerFactory;

  @Inject
  NabSyncServiceHandlerFactory mNabSyncServiceHandlerFactory;

  @Inject
  NabUiUtils mNabUiUtils;

  @Inject
  NabUtil mNabUtil;
  protected GroupsContactsListActivity$MyFragmentAdapter adapter;
  boolean addContactsShare;
  /**
   * The launching intent, kept so the adapter can read its contact_key, group_guid and currentName
   * extras when it builds pages.
   */
  Intent intent;
  /**
   * One entry per page; its length is the adapter's page count and the number of indicator titles.
   */
  protected GroupsContactsListActivity$FragmentParams[] fragmentParams;
  public String packageName;
  protected PageIndicator pageIndicator;
  private NabSyncServiceHandler syncServiceHandler;
  protected CustomViewPager viewPager;
  /**
   * The fragments the adapter created most recently. Both are null until it creates them, and
   * dispatchKeyEvent checks them for a selection.
   */
  ContactListFragmentCursor contactFragment;
  boolean contactGroupAddContacts;
  boolean fromShare;
  GroupListFragmentCursor groupFragment;
  boolean groupRecipient;
  String groupName;
  /**
   * Set from the groups_data_class extra; without recipient mode, it makes every page a group
   * list.
   */
  boolean groupsDataClass;
  boolean selectRecipients;
  protected String[] pageTypes;
  protected boolean initialized;
  String monitorGroupScreen;
  String title;

  public GroupsContactsListActivity()
  {
    super();
    this.pageTypes = new String[] { "", "" };
    this.initialized = false;
    this.groupName = null;
    this.monitorGroupScreen = null;
    this.title = null;
  }

  /**
   * Builds one page description. The title becomes the tab label, and type and adapterType are
   * passed through unchanged.
   */
  private GroupsContactsListActivity$FragmentParams createFragmentParams(String title, String type, byte adapterType, byte layoutType, int menuId)
  {
    // The menu resource falls back to 0 when the API config disables menus. The fifth constructor
    // argument is always 0, whatever layoutType is.
    return new GroupsContactsListActivity$FragmentParams(this, title, type, adapterType, (byte)0, this.mApiConfigManager.isMenuDisabled() ? 0 : menuId);
  }

  /**
   * Copies each entry's title in order, so tab i is labelled with page i's title; an empty
   * fragmentParams gives an empty array.
   */
  private String[] getPageTitles()
  {
    String[] titles = new String[this.fragmentParams.length];
    int i = 0;
    GroupsContactsListActivity$FragmentParams[] params = this.fragmentParams;
    int j = params.length;
    int k = 0;
    while (k < j)
    {
      titles[i] = params[k].title;
      i += 1;
      k += 1;
    }
    return titles;
  }

  // The back key first goes to a list with a selection; otherwise it closes the screen. Other keys
  // are dispatched normally.
  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    // The group selection is checked before the contact
    // selection, and either one returns true without finishing the activity.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
    {
      if ((this.groupFragment != null) && (this.groupFragment.isGroupSelected() == true))
      {
        return this.groupFragment.isGroupSelected();
      }
    }
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
    {
      if ((this.contactFragment != null) && (this.contactFragment.isContactSelected() == true))
      {
        return this.contactFragment.isContactSelected();
      }
    }
    if (event.getKeyCode() != KeyEvent.KEYCODE_BACK)
    {
      return super.dispatchKeyEvent(event);
    }
    // The key action is not checked, so this path runs for both the down and the up event of a
    // back press. Returning false reports the event as not consumed.
    finish();
    return false;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Returns true without inflating anything, so this screen adds no menu items.
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.mLog.e(TAG, "onCreate()");
    // When getExited() is true, no setup below runs and the fields keep their constructor values.
    if (!getExited())
    {
      this.intent = getIntent();
      this.monitorGroupScreen = this.intent.getStringExtra("monitor_group_screen");
      this.intent.getStringExtra("group_guid");
      this.fromShare = this.intent.getBooleanExtra("FROM_SHARE", false);
      Bundle extras = this.intent.getExtras();
      // String.valueOf turns a missing group_name into the four-letter string "null", not a null
      // reference.
      this.groupName = String.valueOf(extras.getString("group_name"));
      this.addContactsShare = extras.getBoolean("add_contacts_share", false);
      this.selectRecipients = extras.getBoolean("select_recipients", false);
      this.groupRecipient = extras.getBoolean("group_recipient", false);
      // Recipient mode uses its own layout; every other mode shares the second one.
      if (this.selectRecipients == true)
      {
        setContentView(R.layout.bt);
      }
      else
      {
        setContentView(R.layout.bs);
      }
      this.groupsDataClass = extras.getBoolean("groups_data_class", false);
      // In monitor-groups mode, the title comes from the intent and contactGroupAddContacts is
      // false. groups_data_class mode uses the groups title and leaves the flag false. Every other
      // case sets the flag to true.
      if ((this.monitorGroupScreen != null) && (this.monitorGroupScreen.equals("groups")))
      {
        this.contactGroupAddContacts = false;
        this.title = this.intent.getStringExtra("title");
      }
      else
      {
        if (this.groupsDataClass == true)
        {
          this.title = getString(R.string.hP);
        }
        else
        {
          this.contactGroupAddContacts = true;
          this.title = getString(R.string.it);
        }
      }
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null)
      {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        setActionBarTitle(this.title);
      }
      // Results of the calls made through this handler come back to onNabCallSuccess and
      // onNabCallFail on this activity.
      this.syncServiceHandler = this.mNabSyncServiceHandlerFactory.newNabSyncServiceHandler(this);
      boolean toRefresh = extras.getBoolean("contacts_refresh", false);
      this.mLog.e(TAG, "toRefresh: %b", toRefresh);
      // Cloud contacts are fetched only when contacts_refresh is set and the screen is in share or
      // recipient mode. For example, a refresh with no mode flag makes no call.
      if ((toRefresh == true) && ((this.addContactsShare == true) || (this.selectRecipients == true)))
      {
        HashMap<String, Object> callParams = new HashMap<String, Object>();
        callParams.put("group_feature_check", this.mApiConfigManager.isGroupFeatureEnabled());
        this.syncServiceHandler.makeServiceCall(NabActions.GET_CLOUD_CONTACTS, callParams);
      }
      this.adapter = new GroupsContactsListActivity$MyFragmentAdapter(this, getSupportFragmentManager());
      // The params give groups mode a single GROUPS page and recipient mode a CONTACTS page then a
      // GROUPS page. Otherwise there is one page typed "GROUPS" with the contacts title, and the
      // adapter makes it a contact list because it chooses by mode flags.
      if ((this.groupsDataClass == true) && (this.selectRecipients == false))
      {
        this.fragmentParams = new GroupsContactsListActivity$FragmentParams[] {
          createFragmentParams(getString(R.string.hP), "GROUPS", (byte)2, (byte)0, R.menu.L) };
      }
      else if (this.selectRecipients == true)
      {
        this.fragmentParams = new GroupsContactsListActivity$FragmentParams[] {
          createFragmentParams(getString(R.string.hL), "CONTACTS", (byte)1, (byte)0, R.menu.Z),
          createFragmentParams(getString(R.string.hP), "GROUPS", (byte)2, (byte)0, R.menu.L) };
      }
      else
      {
        this.fragmentParams = new GroupsContactsListActivity$FragmentParams[] {
          createFragmentParams(getString(R.string.hL), "GROUPS", (byte)1, (byte)0, R.menu.Z) };
      }
      this.initialized = true;
      this.packageName = getApplicationContext().getPackageName();
      this.pageTypes = new String[0];
      this.viewPager = (CustomViewPager)findViewById(R.id.ie);
      this.adapter = new GroupsContactsListActivity$MyFragmentAdapter(this, getSupportFragmentManager());
      this.viewPager.setAdapter(this.adapter);
      this.pageIndicator = (PageIndicator)findViewById(R.id.fI);
      // The indicator gets one title per params entry, in the same order as the pages.
      this.pageIndicator.setViewPager(this.viewPager, getPageTitles());
      this.pageIndicator.setOnTabChangedListener(new GroupsContactsListActivity$1(this));
    }
  }

  /**
   * Never consumes a back press from a fragment.
   */
  public final boolean onFragmentBackPressed(int paramInt)
  {
    return false;
  }

  @Override
  public void onNabCallFail(NabException exception)
  {
    // Failures are only logged; no error dialog is shown here.
    this.mLog.e(TAG, "onNabCallFail(): %s", exception.getErrorMessage());
  }

  @Override
  public void onNabCallSuccess(NabActions action, Map<String, Object> result)
  {
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Request code 3 needs a contact list to have been made primary
    // already, because it refreshes getPrimaryFragment().
    if ((resultCode == RESULT_OK) && (requestCode == 3))
      this.adapter.getPrimaryFragment().refresh();
    else
      super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * The same value reaches both views: a true enables paging on the indicator and the pager, and a
   * false disables it on both.
   */
  @Override
  public final void onActionModeChanged(boolean enabled)
  {
    if (enabled == true)
    {
      this.pageIndicator.setPagingEnabled(true);
      this.viewPager.setPagingEnabled(true);
    }
    else
    {
      this.pageIndicator.setPagingEnabled(false);
      this.viewPager.setPagingEnabled(false);
    }
  }
}
