package com.bridato.syncdrive.android.ui.adapters.paging;

import android.app.Activity;

/**
 * The screen that a paged list belongs to: gives the list its activity, says whether thumbnails
 * may be read from the disk cache and whether it is still showing, is told when a page failed or
 * the list is loaded again from the cloud, and leaves the screen.
 */
public interface PagingActivity {

    Activity getActivity();

    boolean isDiskCacheEnabled();

    boolean isActive();

    void onLoadFailed();

    void onReloadFromRemote();

    void goBack();
}
