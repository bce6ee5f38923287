/*
 * Hands the stored extras and the manager's file action listener to the worker obtained from the
 * manager's context, then marks the upload as started.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import android.os.Bundle;

import com.bridato.syncdrive.android.model.application.SyncListener;

class CloudRemoteStorageManager$1 implements Runnable {

    Bundle extras;
    CloudRemoteStorageManager manager;

    @Override
    public void run() {
        ((SyncListener) this.manager.context).getWorker(false).execute(this.extras, this.manager.fileActionListener);
        // Set only after execute returns; cancel() checks this flag before it stops the upload
        // queue and wakes threads waiting on actionLock.
        this.manager.uploadStarted = true;
    }
}
