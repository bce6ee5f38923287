/*
 * Handles a choice in the account selection dialog. The chosen index is mapped to an account key,
 * and that account is pushed to whichever of the pager's contacts, favorites and groups fragments
 * exist. The action bar title is set from the account's display name, and the choice is saved to
 * the nab preferences. The key and the title come from the same index in accountNames, so they
 * match only while the map's keys and values iterate in the same order.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.SelectionDialog$OnItemSelectionListener;
import com.bridato.syncdrive.android.ui.nab.util.ContactUtil;

class ContactsViewPager$4
  implements SelectionDialog$OnItemSelectionListener
{
  /**
   * The activity whose account state and fragments this listener reads and changes.
   */
  final ContactsViewPager pager;

  ContactsViewPager$4(ContactsViewPager paramContactsViewPager)
  {
    this.pager = paramContactsViewPager;
  }

  @Override
  public final void onItemSelected(int paramInt)
  {
    // The index selects the key at that position of the keySet, so an index at or past
    // accountNames.size() throws ArrayIndexOutOfBoundsException. For example, with two accounts,
    // index 1 gives the second key in iteration order.
    this.pager.selectedAccount = ((String[])this.pager.accountNames.keySet().toArray(new String[this.pager.accountNames.size()]))[paramInt];
    String localObject;
    if (this.pager.selectedAccount != null)
    {
      localObject = this.pager.selectedAccount;
      ContactUtil.isGroupReadOnly(localObject);
    }
    // A fragment getter returns null until the adapter has created or re-attached that page, so
    // only pages that exist are updated. Each adapter gets selectedAccount before the
    // empty-account replacement below, so an empty account reaches them as empty, not as the
    // R.string.fr text.
    if (this.pager.fragmentAdapter.getContactsFragment() != null)
    {
      this.pager.fragmentAdapter.getContactsFragment().notifyAccountChanged(((String[])this.pager.accountNames.keySet().toArray(new String[this.pager.accountNames.size()]))[paramInt]);
      this.pager.fragmentAdapter.getContactsFragment().mAdapter.setCurrentAccount(this.pager.selectedAccount);
      this.pager.fragmentAdapter.getContactsFragment().mAdapter.notifyDataSetChanged();
    }
    if (this.pager.fragmentAdapter.getFavoritesFragment() != null)
    {
      this.pager.fragmentAdapter.getFavoritesFragment().notifyAccountChanged(((String[])this.pager.accountNames.keySet().toArray(new String[this.pager.accountNames.size()]))[paramInt]);
      this.pager.fragmentAdapter.getFavoritesFragment().mAdapter.setCurrentAccount(this.pager.selectedAccount);
      this.pager.fragmentAdapter.getFavoritesFragment().mAdapter.notifyDataSetChanged();
    }
    if (this.pager.fragmentAdapter.getGroupsFragment() != null)
    {
      this.pager.fragmentAdapter.getGroupsFragment().notifyAccountChanged(((String[])this.pager.accountNames.keySet().toArray(new String[this.pager.accountNames.size()]))[paramInt]);
      this.pager.fragmentAdapter.getGroupsFragment().mAdapter.setCurrentAccount(this.pager.selectedAccount);
      this.pager.fragmentAdapter.getGroupsFragment().mAdapter.notifyDataSetChanged();
    }
    // The title is the map value at the same index, that is, the display text for the key chosen
    // above.
    this.pager.getSupportActionBar().setTitle(((String[])this.pager.accountNames.values().toArray(new String[this.pager.accountNames.size()]))[paramInt]);
    // A null or empty account is stored as the R.string.fr text. MyFragmentAdapter.getItem turns
    // that text back into "" when it builds fragment arguments.
    if (TextUtils.isEmpty(this.pager.selectedAccount))
    {
      String str = this.pager.getString(R.string.fr);
      this.pager.selectedAccount = str;
    }
    // commit() writes synchronously. Because of the replacement just above, the stored value is
    // never null or empty.
    SharedPreferences localSharedPreferences = this.pager.mNabUtil.getNabPreferences();
    SharedPreferences.Editor localEditor = localSharedPreferences.edit();
    String str1 = "change_account_value";
    String str2 = this.pager.selectedAccount;
    localEditor.putString(str1, str2);
    localEditor.commit();
  }

  /**
   * Cancelling leaves selectedAccount and the stored preference unchanged.
   */
  @Override
  public final void onSelectionCancelled()
  {
  }
}
