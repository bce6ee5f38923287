package com.bridato.syncdrive.android.model.datalayer.gui.callback;

/**
 * A callback of a list that loads page by page.
 */
public interface ListGuiCallback<T> {

    /** What a list shows instead of its items. */
    enum ProgressAction {
        NO_SEARCH_RESULTS
    }

    void onSuccess(T result);

    void onError(Exception exception);

    /** True while a page is being loaded. */
    boolean isLoading();
}
