package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.bridato.syncdrive.android.ui.nab.fragments.AbsContactsFragment;
import com.bridato.syncdrive.android.ui.nab.fragments.ContactListFragmentCursor;
import com.bridato.syncdrive.android.ui.nab.fragments.GroupListFragmentCursor;

/**
 * The fragment class comes from the activity's flags. Each new fragment is written into
 * activity.groupFragment or activity.contactFragment, which dispatchKeyEvent reads, so the most
 * recently created fragment of each kind is the one tracked.
 */
public class GroupsContactsListActivity$MyFragmentAdapter extends FragmentPagerAdapter
{
  private ContactListFragmentCursor primaryFragment;
  final GroupsContactsListActivity activity;

  public GroupsContactsListActivity$MyFragmentAdapter(GroupsContactsListActivity paramGroupsContactsListActivity, FragmentManager paramFragmentManager)
  {
    super(paramFragmentManager);
    this.activity = paramGroupsContactsListActivity;
  }

  @Override
  public int getCount()
  {
    return this.activity.fragmentParams.length;
  }

  @Override
  public Fragment getItem(int paramInt)
  {
    Bundle localBundle = new Bundle();
    String localObject1 = this.activity.fragmentParams[paramInt].type;
    localBundle.putString("adapter_type", localObject1);
    // Group details go into the arguments only in plain mode; share and recipient modes get just
    // their mode flags. Note that groupsid is filled from the contact_key extra.
    if ((this.activity.addContactsShare == false) && (this.activity.selectRecipients == false))
    {
      localObject1 = this.activity.groupName;
      localBundle.putString("group_name", localObject1);
      boolean bl1 = this.activity.contactGroupAddContacts;
      localBundle.putBoolean("contactGroupAddContacts", bl1);
      String str2 = this.activity.title;
      localBundle.putString("title", str2);
      str2 = this.activity.intent.getStringExtra("contact_key");
      localBundle.putString("groupsid", str2);
      str2 = this.activity.intent.getStringExtra("group_guid");
      localBundle.putString("group_guid", str2);
      boolean bl3 = this.activity.fromShare;
      localBundle.putBoolean("FROM_SHARE", bl3);
      bl3 = this.activity.groupRecipient;
      localBundle.putBoolean("group_recipient", bl3);
      bl3 = this.activity.intent.getBooleanExtra("currentName", false);
      localBundle.putBoolean("currentName", bl3);
      localObject1 = this.activity.monitorGroupScreen;
      if ((localObject1 != null) && (localObject1.equals("groups")))
      {
        localBundle.putBoolean("groups", true);
      }
    }
    else
    {
      boolean bl2;
      bl2 = this.activity.addContactsShare;
      if (bl2 == true)
        localBundle.putBoolean("add_contacts_share", true);
      bl2 = this.activity.selectRecipients;
      if (bl2 == true)
        localBundle.putBoolean("select_recipients", true);
    }
    AbsContactsFragment localObject2;
    // groups_data_class makes every position a group list, except in recipient mode, which keeps
    // its contacts and groups pages.
    if ((this.activity.groupsDataClass == true) && (this.activity.selectRecipients == false))
    {
      GroupListFragmentCursor localGroupListFragmentCursor = new GroupListFragmentCursor();
      this.activity.groupFragment = localGroupListFragmentCursor;
      this.activity.groupFragment.setArguments(localBundle);
      this.activity.groupFragment.setFragmentStatusListener(this.activity);
      localObject2 = this.activity.groupFragment;
    }
    else if (this.activity.selectRecipients == true)
    {
      // In recipient mode, position 0 is contacts and position 1 is groups, matching the order set
      // in onCreate. Any other position returns null.
      if (paramInt == 0)
      {
        ContactListFragmentCursor localContactListFragmentCursor = new ContactListFragmentCursor();
        this.activity.contactFragment = localContactListFragmentCursor;
        this.activity.contactFragment.setArguments(localBundle);
        this.activity.contactFragment.setFragmentStatusListener(this.activity);
        localObject2 = this.activity.contactFragment;
      }
      else if (paramInt == 1)
      {
        GroupListFragmentCursor localGroupListFragmentCursor2 = new GroupListFragmentCursor();
        this.activity.groupFragment = localGroupListFragmentCursor2;
        this.activity.groupFragment.setArguments(localBundle);
        GroupsContactsListActivity localGroupsContactsListActivity2 = this.activity;
        this.activity.groupFragment.setFragmentStatusListener(localGroupsContactsListActivity2);
        localObject2 = this.activity.groupFragment;
      }
      else
      {
        localObject2 = null;
      }
    }
    else
    {
      // In the remaining mode every position is a contact list, and position 1 also gets
      // show_history_view.
      if (paramInt == 1)
      {
        localBundle.putBoolean("show_history_view", true);
      }
      ContactListFragmentCursor localContactListFragmentCursor2 = new ContactListFragmentCursor();
      this.activity.contactFragment = localContactListFragmentCursor2;
      this.activity.contactFragment.setArguments(localBundle);
      this.activity.contactFragment.setFragmentStatusListener(this.activity);
      localObject2 = this.activity.contactFragment;
    }
    return localObject2;
  }

  public final ContactListFragmentCursor getPrimaryFragment()
  {
    return this.primaryFragment;
  }

  @Override
  public void setPrimaryItem(ViewGroup paramViewGroup, int paramInt, Object paramObject)
  {
    super.setPrimaryItem(paramViewGroup, paramInt, paramObject);
    // Group pages never replace primaryFragment, so it stays null until a contact list has been
    // shown.
    if ((paramObject instanceof ContactListFragmentCursor))
      this.primaryFragment = ((ContactListFragmentCursor)paramObject);
  }
}
