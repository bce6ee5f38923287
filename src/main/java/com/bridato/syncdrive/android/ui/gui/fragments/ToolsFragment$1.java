/*
 * Click listener for the contacts tools list. Row 0 opens contact clean-up. Row 1 starts the
 * contact history flow by forcing a full synchronize through the fragment's sync handler.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.bridato.syncdrive.android.model.nab.Util.NabActions;

import java.util.HashMap;

class ToolsFragment$1
  implements AdapterView.OnItemClickListener
{
  final ToolsFragment fragment;

  ToolsFragment$1(ToolsFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    if (position == 0)
      this.fragment.mActivityLauncher.launchContactCleanUpActivity(this.fragment.getActivity());
    if (position == 1)
    {
      // The marker lets onNabCallSuccess chain a SNAPSHOT call after SYNCHRONIZE. The
      // non-cancelable dialog stays open until SNAPSHOT succeeds or a call fails.
      this.fragment.pendingAction = "history";
      this.fragment.progressDialog.setCancelable(false);
      this.fragment.progressDialog.show();
      HashMap<String, Object> params = new HashMap<String, Object>();
      params.put("FORCEFULL_SYNC", true);
      this.fragment.nabSyncServiceHandler.makeServiceCall(NabActions.SYNCHRONIZE, params);
    }
  }
}
