/*
 * GUI callback that reports the authentication outcome to the manager: success releases auth
 * waiters with true, and a non-null error releases them with false.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractGuiCallback;

class CloudRemoteStorageManager$3 extends AbstractGuiCallback {

    CloudRemoteStorageManager manager;

    @Override
    public final void onSuccess(Object obj) {
        this.manager.notifyAfterAuth(true);
    }

    @Override
    public final boolean onError(Exception exception) {
        // A null exception leaves auth waiters unnotified, yet onError still returns true.
        if(exception != null) {
            manager.notifyAfterAuth(false);
        }
        return true;
    }
}
