/*
 * Runs performAuth on the auth worker, then clears authThread under authLock so stopAuthThread
 * sees no running thread.
 */
package com.bridato.syncdrive.android.ui.atp;

public class AuthRunnable
    implements Runnable
{
    final AtpAuthActivity activity;

    public AuthRunnable(AtpAuthActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        this.activity.performAuth();
        synchronized(this.activity.authLock)
        {
            this.activity.authThread = null;
        }
    }
}
