/*
 * Posted by performAuth to the UI thread; it hides the progress dialog, then shows a warning
 * dialog with the given message.
 */
package com.bridato.syncdrive.android.ui.atp;

class ShowWarningRunnable implements Runnable
{
    private final String message;
    final AtpAuthActivity activity;

    ShowWarningRunnable(AtpAuthActivity activity, String message)
    {
        super();
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run()
    {
        activity.showProgressDialog(false);
        activity.showWarning(message);
    }
}
