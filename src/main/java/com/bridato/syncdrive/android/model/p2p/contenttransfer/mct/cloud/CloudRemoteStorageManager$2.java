/*
 * Passes file-action callbacks back to the manager. Success and error outcomes are written under
 * the manager's actionLock, and every thread waiting on that lock is woken. A duplicate counts as
 * success with a null result. Progress updates are copied into the manager's shared ProgressInfo
 * and forwarded only while the transfer callback is still reachable.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.mct.cloud;

import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileAction;
import com.bridato.syncdrive.android.model.gui.dialogs.fileactions.FileActionListener;
import com.minonia.mct.sdk.interfaces.RemoteStorageManager$TransferCallback;
import com.minonia.mct.sdk.transfer.ProgressInfo;

import java.lang.ref.WeakReference;

class CloudRemoteStorageManager$2 implements FileActionListener {

    final CloudRemoteStorageManager manager;

    CloudRemoteStorageManager$2(CloudRemoteStorageManager cloudRemoteStorageManager) {
        this.manager = cloudRemoteStorageManager;
    }

    @Override
    public final boolean onActionPerformed(FileAction fileAction, Object obj) {
        this.manager.log.verbose("CloudRemoteStorageManager", "actionPerformed");
        synchronized (this.manager.actionLock) {
            // Both fields are written before notifyAll inside the same lock, so a woken waiter
            // sees the flag and the result together.
            this.manager.actionSucceeded = true;
            this.manager.actionResult = obj;
            this.manager.actionLock.notifyAll();
        }
        return false;
    }

    @Override
    public final boolean onActionError(FileAction fileAction) {
        this.manager.log.verbose("CloudRemoteStorageManager", "actionError");
        synchronized (this.manager.actionLock) {
            // actionResult is not touched here, so after an error it still holds whatever an
            // earlier success stored.
            this.manager.actionSucceeded = false;
            this.manager.actionLock.notifyAll();
        }
        return false;
    }

    @Override
    public final boolean onActionDuplicate(FileAction fileAction) {
        this.manager.log.verbose("CloudRemoteStorageManager", "actionDuplicate, redirecting to actionPerformed (success)");
        return onActionPerformed(fileAction, null);
    }

    @Override
    public final void onActionProgress(long processed, long total) {
        this.manager.log.verbose("CloudRemoteStorageManager", "actionProgress(processed: %d, total: %d)", processed, total);
        WeakReference weakReference = this.manager.transferCallback;
        // A missing reference or a collected callback both yield null, and the progress update is
        // then dropped.
        RemoteStorageManager$TransferCallback transferCallback = weakReference == null ? null : (RemoteStorageManager$TransferCallback) weakReference.get();
        if (transferCallback != null) {
            // Total and transferred are set before onProgress so the callback reads the current
            // pair from the shared ProgressInfo.
            this.manager.progressInfo.setTotal(total);
            this.manager.progressInfo.setTransferred(processed);
            transferCallback.onProgress();
        }
    }
}
