/*
 * Hides the soft keyboard using the window token of the activity's button bar; performAuth posts
 * it to the UI thread after a successful login.
 */
package com.bridato.syncdrive.android.ui.atp;

import android.view.inputmethod.InputMethodManager;

class HideKeyboardRunnable implements Runnable
{
    final AtpAuthActivity activity;

    HideKeyboardRunnable(AtpAuthActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        ((InputMethodManager)activity.getSystemService("input_method")).hideSoftInputFromWindow(activity.buttons.getApplicationWindowToken(), 0);
    }
}
