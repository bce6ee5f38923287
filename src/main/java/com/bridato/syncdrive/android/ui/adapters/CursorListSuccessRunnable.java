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
        if (this.callback.mechanism.adapter != null && this.callback.mechanism.getProgress() != null) {
            this.callback.mechanism.hideLoading();
            this.callback.mechanism.getProgress().hide();
            if (this.callback.mechanism.autoRefresh) {
                boolean needToDismissDialog;
                // With auto-refresh, the dialog closes when data arrived, or when the response is
                // null while offline.
                if (this.container != null) {
                    needToDismissDialog = true;
                } else if (this.container == null && this.callback.mechanism.offlineModeManager.isOffline()) {
                    needToDismissDialog = true;
                } else {
                    needToDismissDialog = false;
                }
                if (needToDismissDialog) {
                    this.callback.mechanism.dialogFactory.dismissDialog(this.callback.mechanism.getActivity(), this.callback.mechanism.dialogKey);
                }
            }
            if (this.container == null) {
                this.callback.mechanism.log.debug("CursorListPagingMechanism", "response is null, return");
            } else {
                this.callback.mechanism.dataLoaded = true;
                // An empty result shows the no-results message only when the storage check passes.
                // Otherwise handleContainer still runs, which only logs for an empty container.
                if (this.container.getTotalCount() <= 0 && this.callback.mechanism.storageChecker.check()) {
                    this.callback.mechanism.adapter.setProgressAction(ProgressAction.NO_SEARCH_RESULTS);
                    this.callback.mechanism.showMessage(this.callback.mechanism.getString(R.string.no_search_results, new Object[0]));
                } else {
                    this.callback.mechanism.handleContainer(this.container);
                    // An empty non-search result is reported to the adapter as an error instead of
                    // a message.
                    if (this.container.getTotalCount() > 0) {
                        this.callback.mechanism.adapter.addContainer(false, 0, this.container, false);
                    } else if (this.callback.mechanism.query instanceof SearchQueryDto) {
                        this.callback.mechanism.adapter.setProgressAction(ProgressAction.NO_SEARCH_RESULTS);
                        this.callback.mechanism.showMessage(this.callback.mechanism.getString(R.string.no_search_results, new Object[0]));
                    } else {
                        this.callback.mechanism.adapter.onError(new ModelException("err_need_clear_thumbnails"), this.container.isFinalContainer());
                    }
                }
            }
        }
    }
}
