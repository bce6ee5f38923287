/*
 * Receives the outcome of a cursor-paged list load for a CursorListPagingMechanism, whose fields
 * and helpers it reads and updates directly. A success is handed to the UI thread as a
 * CursorListSuccessRunnable. A failure hides the loading UI, notifies the adapter and host, and
 * then decides whether the mechanism's error handling should run.
 */
package com.bridato.syncdrive.android.ui.adapters;

import android.app.Activity;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractListGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionContainer;
import com.minonia.util.Log;

class CursorListGuiCallback extends AbstractListGuiCallback {
    /**
     * When run, it asks the mechanism's paging adapter to refresh, or does nothing once the
     * adapter has been cleared.
     */
    protected Runnable refreshRunnable = new CursorListRefreshRunnable(this);
    final CursorListPagingMechanism mechanism;

    CursorListGuiCallback(CursorListPagingMechanism mechanism, Log log) {
        super(log);
        this.mechanism = mechanism;
    }

    @Override
    public final void onSuccess(Object o) {
        DescriptionContainer container = (DescriptionContainer) o;
        this.mechanism.loadingIndicator.hide();
        this.mechanism.mLog.debug("CursorListPagingMechanism", "onSuccess consumeOnSuccessCallback");
        Activity activity = this.mechanism.getActivity();
        if (activity != null) {
            // With no attached activity there is no UI thread to post to, so the result is dropped
            // without further handling.
            activity.runOnUiThread(new CursorListSuccessRunnable(this, container));
        }
    }

    @Override
    public final void onError(Exception e) {
        boolean offllineEntered = false;
        this.mechanism.mLog.debug("CursorListPagingMechanism", "onError(%s)", new Object[]{e});
        // Flags failures that the mechanism classifies as offline errors, but only while offline
        // mode is enabled; such errors are later only logged.
        if (this.mechanism.offlineModeManager.isOfflineModeEnabled() && CursorListPagingMechanism.isOfflineError(e, this.mechanism.query)) {
            offllineEntered = true;
        }
        this.mechanism.dataLoaded = true;
        // Read before the adapter, host and super.onError see the failure; a pending load means
        // another request is still due, so the error is not surfaced.
        boolean hasPendingLoad = hasPendingLoad();
        this.mechanism.loadingIndicator.hide();
        if (this.mechanism.pagingAdapter != null) {
            this.mechanism.pagingAdapter.onDataSetNotProvided(e, false);
        }
        if (this.mechanism.pagingHost != null) {
            this.mechanism.pagingHost.onLoadFailed();
        }
        if (this.mechanism.autoRefresh) {
            this.mechanism.progressHelper.hideProgress(this.mechanism.getActivity(), this.mechanism.progressKey);
        }
        String msg = null;
        if (e != null) {
            msg = e.getMessage();
        }
        if (!TextUtils.isEmpty(msg)) {
            this.mechanism.mLog.debug("CursorListPagingMechanism", "onError(), msg: %s", msg);
        }
        super.onError(e);
        boolean needToDisplayToast;
        // A cancelled load skips the whole decision below, so handleError is never reached for it.
        if (this.cancelled) {
            needToDisplayToast = true;
        } else {
            boolean loginError;
            // Only a ModelException with code "err_cannot_login" counts as a login error; null or
            // other exception types do not.
            if (e == null || !(e instanceof ModelException)) {
                loginError = false;
            } else if ("err_cannot_login".equals(((ModelException) e).getCode())) {
                loginError = true;
            } else {
                loginError = false;
            }
            if (loginError) {
                needToDisplayToast = true;
            } else {
                needToDisplayToast = false;
            }
            // handleError runs only when the error is not a login error, no load is pending and
            // offline mode was not entered.
            if (!(needToDisplayToast || hasPendingLoad)) {
                if (offllineEntered) {
                    this.mechanism.mLog.debug("CursorListPagingMechanism", "onError, entered offline mode, silent it");
                } else {
                    this.mechanism.handleError(e);
                }
            }
        }
    }
}
