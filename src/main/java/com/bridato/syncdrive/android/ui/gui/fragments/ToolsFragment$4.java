/*
 * Runnable that onNabCallFail posts to the UI thread; it shows the captured sync error through the
 * fragment's error displayer.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import com.bridato.syncdrive.android.model.nab.Exceptions.NabException;

class ToolsFragment$4
  implements Runnable
{
  final ToolsFragment fragment;
  final NabException exception;

  ToolsFragment$4(ToolsFragment fragment, NabException exception)
  {
    this.fragment = fragment;
    this.exception = exception;
  }

  @Override
  public void run()
  {
    this.fragment.errorDisplayer.showErrorDialog(this.exception);
  }
}
