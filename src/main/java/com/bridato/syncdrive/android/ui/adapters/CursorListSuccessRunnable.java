/*
 * Applies a successful list reply on the UI thread after CursorListGuiCallback posts it. It ends
 * the loading state, hides auto-refresh progress, and then either passes the container to the
 * mechanism and adapter or shows a no-results message.
 */
package com.bridato.syncdrive.android.ui.adapters;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback.ProgressAction;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionContainer;
import com.bridato.syncdrive.android.model.gui.description.dto.query.SearchQueryDto;
import com.bridato.syncdrive.android.ui.R;

class CursorListSuccessRunnable implements Runnable {
    final CursorListGuiCallback callback;
    final DescriptionContainer container;

    CursorListSuccessRunnable(CursorListGuiCallback callback, DescriptionContainer descriptionContainer) {
        this.callback = callback;
        this.container = descriptionContainer;
    }

    @Override
    public void run() {
        // Nothing runs once release has cleared the adapter or no progress tracker is present.
        if (this.callback.mechanism.pagingAdapter != null && this.callback.mechanism.getProgressTracker() != null) {
            this.callback.mechanism.loadingIndicator.hide();
            this.callback.mechanism.getProgressTracker().onLoadFinished();
            if (this.callback.mechanism.autoRefresh) {
                boolean needToDismissDialog;
                // Auto-refresh progress is hidden for any non-null reply, and for a null reply
                // only while offline; otherwise it stays visible.
                if (this.container != null) {
                    needToDismissDialog = true;
                } else if (this.container == null && this.callback.mechanism.offlineModeManager.isOffline()) {
                    needToDismissDialog = true;
                } else {
                    needToDismissDialog = false;
                }
                if (needToDismissDialog) {
                    this.callback.mechanism.progressHelper.hideProgress(this.callback.mechanism.getActivity(), this.callback.mechanism.progressKey);
                }
            }
            if (this.container == null) {
                this.callback.mechanism.mLog.debug("CursorListPagingMechanism", "response is null, return");
            } else {
                this.callback.mechanism.dataLoaded = true;
                // An empty reply while the network is connected is shown as no results and never
                // reaches handleContainer.
                if (this.container.getTotalCount() <= 0 && this.callback.mechanism.networkStatus.isConnected()) {
                    this.callback.mechanism.pagingAdapter.handleProgressAction(ProgressAction.NO_SEARCH_RESULTS);
                    this.callback.mechanism.showMessage(this.callback.mechanism.getString(R.string.no_search_results, new Object[0]));
                } else {
                    // Reached for non-empty replies, and for empty replies received while not
                    // connected, where handleContainer only logs the end of the data.
                    this.callback.mechanism.handleContainer(this.container);
                    if (this.container.getTotalCount() > 0) {
                        this.callback.mechanism.pagingAdapter.onDataSetChanged(false, 0, this.container, false);
                    } else if (this.callback.mechanism.query instanceof SearchQueryDto) {
                        this.callback.mechanism.pagingAdapter.handleProgressAction(ProgressAction.NO_SEARCH_RESULTS);
                        this.callback.mechanism.showMessage(this.callback.mechanism.getString(R.string.no_search_results, new Object[0]));
                    } else {
                        // Empty non-search replies received while disconnected tell the adapter no
                        // data came, passing whether this container is final.
                        this.callback.mechanism.pagingAdapter.onDataSetNotProvided(new ModelException("err_need_clear_thumbnails"), this.container.isFinalContainer());
                    }
                }
            }
        }
    }
}
