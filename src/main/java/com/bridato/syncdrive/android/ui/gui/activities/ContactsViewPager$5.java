/*
 * Handles a confirm click that starts a forced full sync. It shows a progress dialog that cannot
 * be cancelled, and asks the pager's sync service handler to SYNCHRONIZE with FORCEFULL_SYNC set
 * to true. It then calls changeAccountSetting(true) on the pager and dismisses the clicked dialog.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.DialogInterface;

import com.bridato.syncdrive.android.model.nab.Util.NabActions;

import java.util.HashMap;

class ContactsViewPager$5
  implements DialogInterface.OnClickListener
{
  final ContactsViewPager pager;

  ContactsViewPager$5(ContactsViewPager paramContactsViewPager)
  {
    this.pager = paramContactsViewPager;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Cancelable is turned off before show(), so the back key cannot close the progress dialog
    // while the sync request runs.
    this.pager.transparentProgressDialog.setCancelable(false);
    this.pager.transparentProgressDialog.show();
    HashMap<String, Object> localHashMap = new HashMap<String, Object>();
    Boolean localBoolean = Boolean.valueOf(true);
    localHashMap.put("FORCEFULL_SYNC", localBoolean);
    this.pager.syncServiceHandler.makeServiceCall(NabActions.SYNCHRONIZE, localHashMap);
    this.pager.changeAccountSetting(true);
    paramDialogInterface.dismiss();
  }
}
