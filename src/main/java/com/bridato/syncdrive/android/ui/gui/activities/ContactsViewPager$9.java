/*
 * Carries a NabException caught elsewhere and, when run, shows it through the pager's error
 * displayer, so the dialog appears on whichever thread runs it.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;

class ContactsViewPager$9
  implements Runnable
{
  final ContactsViewPager pager;
  /**
   * The error to display, fixed at construction.
   */
  final NabException error;

  ContactsViewPager$9(ContactsViewPager paramContactsViewPager, NabException paramNabException)
  {
    this.pager = paramContactsViewPager;
    this.error = paramNabException;
  }

  @Override
  public void run()
  {
    this.pager.errorDisplayer.showErrorDialog(this.error);
  }
}
