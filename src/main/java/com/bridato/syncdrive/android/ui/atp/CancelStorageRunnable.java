/*
 * Cancels the cloud remote storage manager; onDestroy runs it on a new thread when sign-in did not
 * complete.
 */
package com.bridato.syncdrive.android.ui.atp;

class CancelStorageRunnable implements Runnable
{
    final AtpAuthActivity activity;

    CancelStorageRunnable(AtpAuthActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.mCloudRemoteStorageManager.cancel();
    }
}
