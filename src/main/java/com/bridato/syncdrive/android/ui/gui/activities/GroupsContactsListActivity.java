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

/**
 * Shows one or two pages of contacts and/or groups, chosen from intent extras. Its fragments call
 * back into it for results, back presses and paging.
 */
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
  Intent intent;
  protected GroupsContactsListActivity$FragmentParams[] fragmentParams;
  public String packageName;
  protected PageIndicator pageIndicator;
  private NabSyncServiceHandler syncServiceHandler;
  protected CustomViewPager viewPager;
  ContactListFragmentCursor contactFragment;
  boolean contactGroupAddContacts;
  boolean fromShare;
  GroupListFragmentCursor groupFragment;
  boolean groupRecipient;
  String groupName;
  boolean groupsDataClass;
  boolean selectRecipients;
  protected String[] pageTypes;
  protected boolean initialized;
  String monitorGroupScreen;
  String title;

  public GroupsContactsListActivity()
  {
    super();
    // Starts as two empty strings; onCreate replaces this with an empty array.
    String[] arrayOfString = new String[2];
    String str1 = "";
    arrayOfString[0] = str1;
    String str2 = "";
    arrayOfString[1] = str2;
    this.pageTypes = arrayOfString;
    this.initialized = false;
    this.groupName = null;
    this.monitorGroupScreen = null;
    this.title = null;
  }

  private GroupsContactsListActivity$FragmentParams createFragmentParams(String paramString1, String paramString2, byte paramByte1, byte paramByte2, int paramInt)
  {
    // The menu resource falls back to 0 when the API config disables menus. The fifth constructor
    // argument is always 0, whatever paramByte2 is.
    return new GroupsContactsListActivity$FragmentParams(this, paramString1, paramString2, paramByte1, (byte)0, this.mApiConfigManager.isMenuDisabled() ? 0 : paramInt);
  }

  /**
   * Titles come out in fragmentParams order, which matches the adapter's page positions.
   */
  private String[] getPageTitles()
  {
    String[] arrayOfString = new String[this.fragmentParams.length];
    int i = 0;
    GroupsContactsListActivity$FragmentParams[] arrayOfFragmentParams = this.fragmentParams;
    int j = arrayOfFragmentParams.length;
    int k = 0;
    while (k < j)
    {
      String str = arrayOfFragmentParams[k].title;
      arrayOfString[i] = str;
      i += 1;
      k += 1;
    }
    return arrayOfString;
  }

  // The back key first goes to a list with a selection; otherwise it closes the screen. Other keys
  // are dispatched normally.
  @Override
  public boolean dispatchKeyEvent(KeyEvent paramKeyEvent)
  {
    // Key code 4 is KeyEvent.KEYCODE_BACK. The group selection is checked before the contact
    // selection, and either one returns true without finishing the activity.
    int i = paramKeyEvent.getKeyCode();
    int j = 4;
    if (i == j)
    {
      GroupListFragmentCursor localGroupListFragmentCursor = this.groupFragment;
      if ((localGroupListFragmentCursor != null) && (localGroupListFragmentCursor.isGroupSelected() == true))
      {
        return this.groupFragment.isGroupSelected();
      }
    }
    if (paramKeyEvent.getKeyCode() == j)
    {
      ContactListFragmentCursor localContactListFragmentCursor = this.contactFragment;
      if ((localContactListFragmentCursor != null) && (localContactListFragmentCursor.isContactSelected() == true))
      {
        return this.contactFragment.isContactSelected();
      }
    }
    if (paramKeyEvent.getKeyCode() != j)
    {
      return super.dispatchKeyEvent(paramKeyEvent);
    }
    finish();
    return false;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    return true;
  }

  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    this.mLog.e(TAG, "onCreate()");
    // When getExited() is true, all setup is skipped and adapter, viewPager and pageIndicator stay
    // null.
    if (!getExited())
    {
      Intent localIntent = getIntent();
      this.intent = localIntent;
      localIntent = this.intent;
      String str2 = "monitor_group_screen";
      String str3 = localIntent.getStringExtra(str2);
      this.monitorGroupScreen = str3;
      localIntent = this.intent;
      str2 = "group_guid";
      localIntent.getStringExtra(str2);
      localIntent = this.intent;
      str2 = "FROM_SHARE";
      boolean bl1 = localIntent.getBooleanExtra(str2, false);
      this.fromShare = bl1;
      localIntent = this.intent;
      Bundle localBundle = localIntent.getExtras();
      str2 = "group_name";
      // The intent must carry extras. A missing group_name becomes the text "null" here, not a
      // null reference.
      str3 = String.valueOf(localBundle.getString(str2));
      this.groupName = str3;
      str2 = "add_contacts_share";
      bl1 = localBundle.getBoolean(str2, false);
      this.addContactsShare = bl1;
      str2 = "select_recipients";
      bl1 = localBundle.getBoolean(str2, false);
      this.selectRecipients = bl1;
      str2 = "group_recipient";
      bl1 = localBundle.getBoolean(str2, false);
      this.groupRecipient = bl1;
      // The layout depends only on select_recipients.
      if (this.selectRecipients == true)
      {
        setContentView(R.layout.bt);
      }
      else
      {
        setContentView(R.layout.bs);
      }
      str2 = "groups_data_class";
      bl1 = localBundle.getBoolean(str2, false);
      this.groupsDataClass = bl1;
      String str5 = this.monitorGroupScreen;
      // When monitor_group_screen is "groups", the title comes from the intent and
      // contactGroupAddContacts stays false. Otherwise groups_data_class chooses the title, and
      // only the remaining case sets contactGroupAddContacts to true.
      if ((str5 != null) && (str5.equals("groups")))
      {
        this.contactGroupAddContacts = false;
        localIntent = this.intent;
        str2 = "title";
        String str4 = localIntent.getStringExtra(str2);
        this.title = str4;
      }
      else
      {
        if (this.groupsDataClass == true)
        {
          String str7 = getString(R.string.hP);
          this.title = str7;
        }
        else
        {
          this.contactGroupAddContacts = true;
          String str8 = getString(R.string.it);
          this.title = str8;
        }
      }
      ActionBar localActionBar = getSupportActionBar();
      if (localActionBar != null)
      {
        localActionBar.setDisplayHomeAsUpEnabled(true);
        localActionBar.setDisplayShowHomeEnabled(false);
        setActionBarTitle(this.title);
      }
      NabSyncServiceHandlerFactory localNabSyncServiceHandlerFactory = this.mNabSyncServiceHandlerFactory;
      NabSyncServiceHandler localNabSyncServiceHandler = localNabSyncServiceHandlerFactory.newNabSyncServiceHandler(this);
      this.syncServiceHandler = localNabSyncServiceHandler;
      str2 = "contacts_refresh";
      boolean bl3 = localBundle.getBoolean(str2, false);
      this.mLog.e(TAG, "toRefresh: %b", bl3);
      // Cloud contacts are fetched only when contacts_refresh is set and the screen is in share or
      // recipient mode.
      if ((bl3 == true) && ((this.addContactsShare == true) || (this.selectRecipients == true)))
      {
        HashMap<String, Object> localHashMap = new HashMap<String, Object>();
        localHashMap.put("group_feature_check", this.mApiConfigManager.isGroupFeatureEnabled());
        NabSyncServiceHandler localNabSyncServiceHandler2 = this.syncServiceHandler;
        NabActions localNabActions = NabActions.GET_CLOUD_CONTACTS;
        localNabSyncServiceHandler2.makeServiceCall(localNabActions, localHashMap);
      }
      GroupsContactsListActivity$MyFragmentAdapter localMyFragmentAdapter = new GroupsContactsListActivity$MyFragmentAdapter(this, getSupportFragmentManager());
      this.adapter = localMyFragmentAdapter;
      // Recipient mode puts CONTACTS at position 0 and GROUPS at position 1, and the adapter
      // depends on that order. The adapter picks the fragment class from the flags, not from type,
      // so the last single page typed GROUPS is built as a contact list.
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
      String str13 = getApplicationContext().getPackageName();
      this.packageName = str13;
      this.pageTypes = new String[0];
      CustomViewPager localCustomViewPager = (CustomViewPager)findViewById(R.id.ie);
      this.viewPager = localCustomViewPager;
      GroupsContactsListActivity$MyFragmentAdapter localMyFragmentAdapter1 = new GroupsContactsListActivity$MyFragmentAdapter(this, getSupportFragmentManager());
      this.adapter = localMyFragmentAdapter1;
      CustomViewPager localCustomViewPager1 = this.viewPager;
      GroupsContactsListActivity$MyFragmentAdapter localMyFragmentAdapter2 = this.adapter;
      // fragmentParams must be set before the adapter is attached, because getCount reads its
      // length.
      localCustomViewPager1.setAdapter(localMyFragmentAdapter2);
      PageIndicator localPageIndicator = (PageIndicator)findViewById(R.id.fI);
      this.pageIndicator = localPageIndicator;
      localPageIndicator = this.pageIndicator;
      CustomViewPager localCustomViewPager2 = this.viewPager;
      String[] arrayOfString = getPageTitles();
      localPageIndicator.setViewPager(localCustomViewPager2, arrayOfString);
      // Tab changes are handled by GroupsContactsListActivity$1.
      this.pageIndicator.setOnTabChangedListener(new GroupsContactsListActivity$1(this));
    }
  }

  public final boolean onFragmentBackPressed(int paramInt)
  {
    return false;
  }

  @Override
  public void onNabCallFail(NabException paramNabException)
  {
    String str1 = TAG;
    String str2 = "onNabCallFail(): %s";
    String str3 = paramNabException.getErrorMessage();
    this.mLog.e(str1, str2, str3);
  }

  @Override
  public void onNabCallSuccess(NabActions paramNabActions, Map<String, Object> paramMap)
  {
  }

  @Override
  public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    // -1 is Activity.RESULT_OK. Request code 3 needs a contact list to have been made primary
    // already, because it refreshes getPrimaryFragment().
    if ((paramInt2 == -1) && (paramInt1 == 3))
      this.adapter.getPrimaryFragment().refresh();
    else
      super.onActivityResult(paramInt1, paramInt2, paramIntent);
  }

  /**
   * Turns the tab indicator and swiping on or off together, so the two always match.
   */
  @Override
  public final void onActionModeChanged(boolean paramBoolean)
  {
    if (paramBoolean == true)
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
