/*
 * Builds the pages of the groups and contacts screen from the activity's fragmentParams and mode
 * flags. In normal mode, the arguments carry the group details held by the activity and its
 * intent. In add-to-share or recipient mode, only those flags are passed. The fragment class
 * follows the mode, not the params' type string: a group list in groups_data_class mode, a contact
 * list then a group list in recipient mode, and a contact list otherwise. Each fragment created is
 * stored on the activity's contactFragment or groupFragment, which the activity's back-key
 * handling reads.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.bridato.syncdrive.android.ui.nab.fragments.AbsContactsFragment;
import com.bridato.syncdrive.android.ui.nab.fragments.ContactListFragmentCursor;
import com.bridato.syncdrive.android.ui.nab.fragments.GroupListFragmentCursor;

public class GroupsContactsListActivity$MyFragmentAdapter extends FragmentPagerAdapter
{
  /**
   * The contact list currently shown. It is null until a contact list becomes primary, and the
   * activity's onActivityResult refreshes it.
   */
  private ContactListFragmentCursor primaryFragment;
  final GroupsContactsListActivity activity;

  public GroupsContactsListActivity$MyFragmentAdapter(GroupsContactsListActivity activity, FragmentManager fragmentManager)
  {
    super(fragmentManager);
    this.activity = activity;
  }

  @Override
  public int getCount()
  {
    return this.activity.fragmentParams.length;
  }

  @Override
  public Fragment getItem(int position)
  {
    Bundle args = new Bundle();
    args.putString("adapter_type", this.activity.fragmentParams[position].type);
    // The group details go in only when neither share nor recipient mode is active; either flag
    // replaces them with just that flag.
    if ((this.activity.addContactsShare == false) && (this.activity.selectRecipients == false))
    {
      args.putString("group_name", this.activity.groupName);
      args.putBoolean("contactGroupAddContacts", this.activity.contactGroupAddContacts);
      args.putString("title", this.activity.title);
      // The groupsid argument is filled from the intent's contact_key extra.
      args.putString("groupsid", this.activity.intent.getStringExtra("contact_key"));
      args.putString("group_guid", this.activity.intent.getStringExtra("group_guid"));
      args.putBoolean("FROM_SHARE", this.activity.fromShare);
      args.putBoolean("group_recipient", this.activity.groupRecipient);
      args.putBoolean("currentName", this.activity.intent.getBooleanExtra("currentName", false));
      // The groups argument is added only when monitorGroupScreen is exactly "groups".
      if ((this.activity.monitorGroupScreen != null) && (this.activity.monitorGroupScreen.equals("groups")))
      {
        args.putBoolean("groups", true);
      }
    }
    else
    {
      if (this.activity.addContactsShare == true)
        args.putBoolean("add_contacts_share", true);
      if (this.activity.selectRecipients == true)
        args.putBoolean("select_recipients", true);
    }
    AbsContactsFragment fragment;
    // groups_data_class makes every position a group list, except in recipient mode, which keeps
    // its contacts and groups pages.
    if ((this.activity.groupsDataClass == true) && (this.activity.selectRecipients == false))
    {
      this.activity.groupFragment = new GroupListFragmentCursor();
      this.activity.groupFragment.setArguments(args);
      this.activity.groupFragment.setFragmentStatusListener(this.activity);
      fragment = this.activity.groupFragment;
    }
    else if (this.activity.selectRecipients == true)
    {
      if (position == 0)
      {
        this.activity.contactFragment = new ContactListFragmentCursor();
        this.activity.contactFragment.setArguments(args);
        this.activity.contactFragment.setFragmentStatusListener(this.activity);
        fragment = this.activity.contactFragment;
      }
      else if (position == 1)
      {
        this.activity.groupFragment = new GroupListFragmentCursor();
        this.activity.groupFragment.setArguments(args);
        this.activity.groupFragment.setFragmentStatusListener(this.activity);
        fragment = this.activity.groupFragment;
      }
      else
      {
        fragment = null;
      }
    }
    else
    {
      if (position == 1)
      {
        args.putBoolean("show_history_view", true);
      }
      // Every call replaces activity.contactFragment, so it refers to the contact list created
      // most recently, which is not necessarily the one on screen.
      this.activity.contactFragment = new ContactListFragmentCursor();
      this.activity.contactFragment.setArguments(args);
      this.activity.contactFragment.setFragmentStatusListener(this.activity);
      fragment = this.activity.contactFragment;
    }
    return fragment;
  }

  public final ContactListFragmentCursor getPrimaryFragment()
  {
    return this.primaryFragment;
  }

  @Override
  public void setPrimaryItem(ViewGroup container, int position, Object object)
  {
    super.setPrimaryItem(container, position, object);
    // A page that is not a ContactListFragmentCursor leaves primaryFragment as it was.
    if ((object instanceof ContactListFragmentCursor))
      this.primaryFragment = ((ContactListFragmentCursor)object);
  }
}
