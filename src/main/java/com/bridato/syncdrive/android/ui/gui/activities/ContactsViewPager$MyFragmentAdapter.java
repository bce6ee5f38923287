/*
 * Supplies the contacts pager's pages, one per fragmentParams entry. It builds a group list for
 * the "GROUPS" type and a contact list for every other type, with arguments taken from the pager's
 * flags and selected account. It keeps references to the contacts, favorites and groups fragments
 * so the account-change listener can update them. getItem sets these references when it creates a
 * fragment, and instantiateItem sets them again from whatever fragment the FragmentManager hands
 * back. setPrimaryItem tracks the visible page whenever that page is a contact list.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.fragments.AbsContactsFragment;
import com.bridato.syncdrive.android.ui.nab.fragments.ContactListFragmentCursor;
import com.bridato.syncdrive.android.ui.nab.fragments.GroupListFragmentCursor;

public class ContactsViewPager$MyFragmentAdapter extends FragmentPagerAdapter
{
  private ContactListFragmentCursor contactsFragment;
  private ContactListFragmentCursor favoritesFragment;
  private GroupListFragmentCursor groupsFragment;
  /**
   * The contact list most recently made primary. It keeps its old value when a non-contact-list
   * page becomes primary.
   */
  private ContactListFragmentCursor primaryFragment;
  final ContactsViewPager pager;

  public ContactsViewPager$MyFragmentAdapter(ContactsViewPager paramContactsViewPager, FragmentManager paramFragmentManager)
  {
    super(paramFragmentManager);
    this.pager = paramContactsViewPager;
  }

  public final ContactListFragmentCursor getContactsFragment()
  {
    return this.contactsFragment;
  }

  @Override
  public int getCount()
  {
    // The page count follows fragmentParams, so fragmentParams must be set before the pager asks
    // for pages.
    return this.pager.fragmentParams.length;
  }

  public final ContactListFragmentCursor getFavoritesFragment()
  {
    return this.favoritesFragment;
  }

  public final GroupListFragmentCursor getGroupsFragment()
  {
    return this.groupsFragment;
  }

  @Override
  public Fragment getItem(int paramInt)
  {
    Bundle localBundle = new Bundle();
    String localObject1 = this.pager.fragmentParams[paramInt].type;
    localBundle.putString("adapter_type", localObject1);
    // Each flag is put only when it is true, so a false flag adds no key at all.
    if (this.pager.selectRecipients == true)
      localBundle.putBoolean("select_recipients", true);
    if (this.pager.addContactsShare == true)
      localBundle.putBoolean("add_contacts_share", true);
    String localObject2;
    // The R.string.fr text in selectedAccount stands for no account. It is compared
    // case-insensitively and reset to "" on the pager itself before being passed as
    // currentAccountName.
    if (this.pager.selectedAccount != null)
    {
      localObject2 = this.pager.selectedAccount;
      String str = this.pager.getString(R.string.fr);
      if (localObject2.equalsIgnoreCase(str))
        this.pager.selectedAccount = "";
      String str1 = this.pager.selectedAccount;
      // When selectedAccount is null, no currentAccountName argument is added.
      localBundle.putString("currentAccountName", str1);
    }
    AbsContactsFragment localFragment;
    // Types are compared case-sensitively. A type other than GROUPS, CONTACTS or FAVORITES still
    // gets a contact list, but that fragment is stored in none of the three fields.
    localObject2 = this.pager.fragmentParams[paramInt].type;
    String str2 = "GROUPS";
    if (localObject2.equals(str2))
    {
      this.pager.mLog.log(ContactsViewPager.TAG, "Myfragment adapter calling GroupListFragmentCursor");
      GroupListFragmentCursor localGroupListFragmentCursor = new GroupListFragmentCursor();
      this.groupsFragment = localGroupListFragmentCursor;
      this.groupsFragment.setArguments(localBundle);
      ContactsViewPager localContactsViewPager = this.pager;
      this.groupsFragment.setFragmentStatusListener(localContactsViewPager);
      localFragment = this.groupsFragment;
    }
    else
    {
      ContactListFragmentCursor localContactListFragmentCursor = new ContactListFragmentCursor();
      localFragment = localContactListFragmentCursor;
      localObject2 = this.pager.fragmentParams[paramInt].type;
      str2 = "CONTACTS";
      if (localObject2.equals(str2))
      {
        this.contactsFragment = localContactListFragmentCursor;
      }
      else
      {
        localObject2 = this.pager.fragmentParams[paramInt].type;
        str2 = "FAVORITES";
        if (localObject2.equals(str2))
        {
          this.favoritesFragment = localContactListFragmentCursor;
        }
      }
      // The history view goes to position 1 whatever that page's type is. With params CONTACTS,
      // FAVORITES, for example, the favorites page gets it.
      if (paramInt == 1)
      {
        localObject2 = "show_history_view";
        boolean bl = true;
        localBundle.putBoolean(localObject2, bl);
      }
      localContactListFragmentCursor.setArguments(localBundle);
      ContactsViewPager localContactsViewPager = this.pager;
      localContactListFragmentCursor.setFragmentStatusListener(localContactsViewPager);
    }
    return localFragment;
  }

  @Override
  public Object instantiateItem(ViewGroup paramViewGroup, int paramInt)
  {
    // FragmentPagerAdapter reuses a fragment already held by the FragmentManager and calls getItem
    // only when none exists. Without these assignments, the fields would stay null after the
    // activity is recreated. The instanceof checks keep a fragment of the wrong class out of each
    // field.
    Object localObject = super.instantiateItem(paramViewGroup, paramInt);
    String str = this.pager.fragmentParams[paramInt].type;
    if ("GROUPS".equals(str) && (localObject instanceof GroupListFragmentCursor))
      this.groupsFragment = ((GroupListFragmentCursor)localObject);
    else if ("CONTACTS".equals(str) && (localObject instanceof ContactListFragmentCursor))
      this.contactsFragment = ((ContactListFragmentCursor)localObject);
    else if ("FAVORITES".equals(str) && (localObject instanceof ContactListFragmentCursor))
      this.favoritesFragment = ((ContactListFragmentCursor)localObject);
    return localObject;
  }

  public final ContactListFragmentCursor getPrimaryFragment()
  {
    return this.primaryFragment;
  }

  @Override
  public void setPrimaryItem(ViewGroup paramViewGroup, int paramInt, Object paramObject)
  {
    super.setPrimaryItem(paramViewGroup, paramInt, paramObject);
    // Each time a contact list becomes primary, it is registered again with the pager as its
    // status listener.
    if ((paramObject instanceof ContactListFragmentCursor))
    {
      this.primaryFragment = ((ContactListFragmentCursor)paramObject);
      ContactsViewPager localContactsViewPager = this.pager;
      this.primaryFragment.setFragmentStatusListener(localContactsViewPager);
    }
  }
}
