package com.bridato.syncdrive.android.ui.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractListGuiCallback;
import com.bridato.syncdrive.android.model.gui.description.dto.AbstractDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionContainer;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ActivityRuntimeState;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.minonia.storage.Storage;
import com.minonia.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages a long list in from its data endpoint: keeps the loaded pages (containers) in start-item
 * order, answers the adapter's requests for item n from them, and asks for the page that holds an
 * item which is not loaded yet. Items are numbered from 1 in queries and containers and from 0 in
 * the adapter. Subclasses say how a page is queried and fetched, and how many pages they keep.
 */
public abstract class AbstractListPagingMechanism {

    /**
     * Shows that a page is on its way; the adapters' footers and the screens read it.
     */
    public static class LoadingIndicator {
        private volatile boolean showing;

        public final void show() {
            showing = true;
        }

        public final void hide() {
            showing = false;
        }

        public final boolean isShowing() {
            return showing;
        }

        public final void onLoadFinished() {
            showing = false;
        }
    }

    /**
     * Shows and hides the loading dialog of the list's screen.
     */
    public static class ProgressHelper {
        private final DialogFactory dialogFactory;

        ProgressHelper(DialogFactory dialogFactory) {
            this.dialogFactory = dialogFactory;
        }

        public final void showProgress(Activity activity, Dialog dialog) {
            if (activity != null && dialog != null && dialogFactory != null) {
                dialogFactory.showDialog(activity, dialog);
            }
        }

        public final void hideProgress(Activity activity, Dialog dialog) {
            if (activity != null && dialog != null && dialogFactory != null) {
                dialogFactory.dismissDialog(activity, dialog);
            }
        }
    }

    /**
     * Whether the phone has a network connection now.
     */
    public class NetworkStatus {
        public final boolean isConnected() {
            Activity activity = getActivity();
            if (activity == null) {
                return false;
            }
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
    }

    protected final Log mLog;
    protected final Storage storage;
    protected final AuthenticationStorage authenticationStorage;
    protected final ToastFactory toastFactory;
    protected final WarningFactory warningFactory;
    protected final BaseActivityUtils baseActivityUtils;
    protected final ActivityRuntimeState activityRuntimeState;
    protected final DialogFactory dialogFactory;

    protected PagingAdapter pagingAdapter;
    protected PagingActivity pagingHost;
    protected ListQueryDto query;
    protected Object dataEndPoint;

    /** Items per page; a subclass sets it from its query. */
    protected int pageSize = 20;
    /** Items in the whole list, as the last page said; 0 before the first page. */
    protected int totalItemCount = 0;

    /** The loaded pages, kept in start-item order. */
    protected final List<DescriptionContainer> containers = new ArrayList<DescriptionContainer>();
    /** The page read last, and its page number. */
    protected DescriptionContainer currentContainer;
    protected int currentPageNo = 0;

    /** The query on its way, or null. */
    protected ListQueryDto pendingRequest;
    /** True while the user scrolls towards the top of the list. */
    protected boolean movingTowardsTop = false;
    private int lastPosition = 0;

    protected LoadingIndicator loadingIndicator = new LoadingIndicator();
    protected final ProgressHelper progressHelper;
    /** The loading dialog of the screen, or null for none. */
    protected Dialog progressKey;
    protected final NetworkStatus networkStatus = new NetworkStatus();

    protected AbstractListPagingMechanism(Log log, Storage storage, AuthenticationStorage authenticationStorage,
            ToastFactory toastFactory, WarningFactory warningFactory, BaseActivityUtils baseActivityUtils,
            ActivityRuntimeState activityRuntimeState, DialogFactory dialogFactory) {
        this.mLog = log;
        this.storage = storage;
        this.authenticationStorage = authenticationStorage;
        this.toastFactory = toastFactory;
        this.warningFactory = warningFactory;
        this.baseActivityUtils = baseActivityUtils;
        this.activityRuntimeState = activityRuntimeState;
        this.dialogFactory = dialogFactory;
        this.progressHelper = new ProgressHelper(dialogFactory);
    }

    // ---- what a subclass supplies ----

    /** Builds the query for the page from firstVisibleItem (1-based) of visibleItemCount items. */
    protected abstract ListQueryDto prepareQuery(int firstVisibleItem, int visibleItemCount, String nextCursor, String prevCursor);

    /** Sends the query to the endpoint; the answer arrives through getCallback(). */
    protected abstract void callDataFillMethod(ListQueryDto query);

    public abstract AbstractListGuiCallback getCallback();

    public abstract int removeItem(AbstractDescriptionItem item);

    /** Whether a new page holds the same items as the one it replaces. */
    protected boolean isSameContent(DescriptionContainer oldContainer, DescriptionContainer newContainer) {
        return false;
    }

    /** Makes room before a new page is kept. */
    protected void ensureCapacity(DescriptionContainer newContainer) {
    }

    /** Told of each page that was kept. */
    protected void cacheContainer(DescriptionContainer newContainer) {
    }

    /** Told of each query just before it is sent. */
    protected void onQueryPrepared(ListQueryDto query, int position) {
    }

    /** Fills the list from a RAM cache where the subclass keeps one. */
    protected void refreshFromRamCache(ListQueryDto query, int startItem) {
    }

    /** Clears what the screen shows of the list. */
    protected void resetList() {
    }

    /** Whether item itemNo (1-based) may be asked for. */
    protected boolean isWithinLimit(int itemNo) {
        return totalItemCount == 0 || itemNo <= totalItemCount;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
        cancelPending();
    }

    public void resumeLoading() {
    }

    public void onMainMenuReturn() {
    }

    public boolean supportsPaging() {
        return true;
    }

    public boolean isLoadingMore() {
        return loadingIndicator.isShowing();
    }

    public int getItemOffset() {
        return 0;
    }

    public int getPendingCount() {
        return pendingRequest == null ? 0 : 1;
    }

    public void cancelRequests() {
        cancelPending();
    }

    /** The next and previous cursor links for the page of firstVisibleItem, or null. */
    public String[] getCursorLinks(int firstVisibleItem) {
        return null;
    }

    // ---- host ----

    protected final void attachActivity(PagingActivity activity) {
        this.pagingHost = activity;
    }

    public final Activity getActivity() {
        return pagingHost == null ? null : pagingHost.getActivity();
    }

    protected final LoadingIndicator getProgressTracker() {
        return pagingHost == null ? null : loadingIndicator;
    }

    protected final String getString(int resId, Object... args) {
        Activity activity = getActivity();
        return activity == null ? "" : activity.getString(resId, args);
    }

    protected final void showMessage(String message) {
        Activity activity = getActivity();
        if (activity != null && message != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /** Tells the user that the list could not be loaded. */
    protected void handleError(Exception e) {
        mLog.debug("AbstractListPagingMechanism", "handleError(%s)", e);
        if (e instanceof ModelException && "err_aborted".equals(((ModelException) e).getCode())) {
            return;
        }
        showMessage(getString(R.string.paging_load_failed));
    }

    /** Whether an error only means that the phone is offline. */
    protected static boolean isOfflineError(Exception e, ListQueryDto query) {
        if (e instanceof IOException) {
            return true;
        }
        return e instanceof ModelException && "err_io".equals(((ModelException) e).getCode());
    }

    // ---- loading ----

    /** Loads the first page. */
    public void startLoading() {
        requestPage(1);
    }

    /** Asks for the page that starts at startItem (1-based) unless it is already on its way. */
    protected final void requestPage(int startItem) {
        if (startItem < 1) {
            startItem = 1;
        }
        // The first page is always asked for: only its answer tells the list's length.
        if (startItem > 1 && !isWithinLimit(startItem)) {
            return;
        }
        if (pendingRequest != null && pendingRequest.getStartItem() == startItem) {
            return;
        }
        String[] links = getCursorLinks(startItem);
        ListQueryDto q = prepareQuery(startItem, pageSize, links == null ? null : links[0], links == null ? null : links[1]);
        if (q == null) {
            return;
        }
        onQueryPrepared(q, startItem);
        pendingRequest = q;
        loadingIndicator.show();
        refreshFromRamCache(q, startItem);
        callDataFillMethod(q);
    }

    /** Asks the endpoint for the current first page again. */
    protected final void reloadFromRemote() {
        pendingRequest = null;
        requestPage(currentContainer == null ? 1 : currentContainer.getStartItem());
    }

    /** Retries the page that was asked for last. */
    protected final void retryLoad() {
        ListQueryDto last = pendingRequest;
        pendingRequest = null;
        requestPage(last == null ? 1 : last.getStartItem());
    }

    /** Forgets the request on its way. */
    protected final void cancelPending() {
        pendingRequest = null;
        loadingIndicator.hide();
        AbstractListGuiCallback callback = getCallback();
        if (callback != null) {
            callback.cancel();
        }
    }

    /** Drops every page and loads the list again from its first page. */
    public void reset() {
        resetState();
        resetList();
        startLoading();
    }

    public void refresh() {
        reset();
    }

    /** Drops every page and the counts. */
    protected final void resetState() {
        pendingRequest = null;
        containers.clear();
        currentContainer = null;
        currentPageNo = 0;
        totalItemCount = 0;
        lastPosition = 0;
        movingTowardsTop = false;
        loadingIndicator.hide();
    }

    /** Stops loading and lets go of the screen. */
    public void release() {
        resetState();
        pagingHost = null;
        pagingAdapter = null;
    }

    // ---- pages ----

    /**
     * Keeps a loaded page in start-item order. Returns whether it replaced a page with other
     * content.
     */
    protected final boolean addContainer(DescriptionContainer dc) {
        if (dc == null) {
            return false;
        }
        synchronized (containers) {
            if (pendingRequest != null && pendingRequest.getStartItem() == dc.getStartItem()) {
                pendingRequest = null;
            }
            for (int i = 0; i < containers.size(); i++) {
                DescriptionContainer old = containers.get(i);
                if (old.getStartItem() == dc.getStartItem()) {
                    if (!old.isNull() && isSameContent(old, dc)) {
                        old.setLastAccessTimeStamp(System.currentTimeMillis());
                        return false;
                    }
                    containers.set(i, dc);
                    currentContainer = dc;
                    cacheContainer(dc);
                    return !old.isNull();
                }
            }
            ensureCapacity(dc);
            int index = 0;
            while (index < containers.size() && containers.get(index).getStartItem() < dc.getStartItem()) {
                index++;
            }
            containers.add(index, dc);
            currentContainer = dc;
            cacheContainer(dc);
            return false;
        }
    }

    protected final void removeContainer(DescriptionContainer dc) {
        synchronized (containers) {
            containers.remove(dc);
            if (currentContainer == dc) {
                currentContainer = null;
            }
        }
    }

    protected final void updateTotalCount(int totalCount) {
        if (totalCount >= 0) {
            totalItemCount = totalCount;
        }
    }

    /** Cuts the list to totalCount items: drops the pages that start after it. */
    protected final void removeFrom(int totalCount) {
        synchronized (containers) {
            for (int i = containers.size() - 1; i >= 0; i--) {
                if (containers.get(i).getStartItem() > totalCount) {
                    containers.remove(i);
                }
            }
        }
        updateTotalCount(totalCount);
    }

    /** Whether a page holds or follows item position (1-based). */
    protected final boolean isInvalid(int position, DescriptionContainer dc) {
        return dc.getStartItem() >= position || position <= dc.getStartItem() + dc.getRealItemsCount() - 1;
    }

    /** Forgets the pages from item itemPosition (1-based) on and asks for that page again. */
    public void invalidateFrom(int itemPosition) {
        synchronized (containers) {
            for (int i = containers.size() - 1; i >= 0; i--) {
                if (isInvalid(itemPosition, containers.get(i))) {
                    containers.remove(i);
                }
            }
        }
        pendingRequest = null;
        requestPage(toContainerPosition(itemPosition));
    }

    /** The start item (1-based) of the page that holds item itemNo (1-based). */
    protected final int toContainerPosition(int itemNo) {
        if (pageSize <= 0) {
            return 1;
        }
        return ((Math.max(itemNo, 1) - 1) / pageSize) * pageSize + 1;
    }

    /** The loaded page that holds item itemNo (1-based), or null. */
    protected final DescriptionContainer findContainer(int itemNo) {
        synchronized (containers) {
            for (DescriptionContainer dc : containers) {
                if (!dc.isNull() && itemNo >= dc.getStartItem() && itemNo < dc.getStartItem() + dc.getRealItemsCount()) {
                    return dc;
                }
            }
        }
        return null;
    }

    // ---- items ----

    public int getItemCount() {
        return totalItemCount;
    }

    /**
     * Item position (0-based), or null while its page is not loaded; then the page is asked for.
     */
    public final Object getItemAt(int position) {
        if (position < lastPosition) {
            movingTowardsTop = true;
        } else if (position > lastPosition) {
            movingTowardsTop = false;
        }
        lastPosition = position;
        int itemNo = position + 1;
        DescriptionContainer dc = findContainer(itemNo);
        if (dc == null) {
            requestPage(toContainerPosition(itemNo));
            return null;
        }
        currentContainer = dc;
        if (pageSize > 0) {
            currentPageNo = dc.getStartItem() / pageSize;
        }
        return dc.getResultList().get(itemNo - dc.getStartItem());
    }

    /** Item position (0-based) if its page is loaded, or null; asks for nothing. */
    public final Object peekItemAt(int position) {
        DescriptionContainer dc = findContainer(position + 1);
        return dc == null ? null : dc.getResultList().get(position + 1 - dc.getStartItem());
    }

    /** The item at position (0-based) of a cursor-paged list, or null. */
    public final <I> I getCursorItem(int position) {
        return (I) getItemAt(position);
    }

    /** The items of all loaded pages, in order. */
    public final List<DescriptionItem> getDisplayedItems() {
        List<DescriptionItem> items = new ArrayList<DescriptionItem>();
        synchronized (containers) {
            for (DescriptionContainer dc : containers) {
                if (!dc.isNull()) {
                    for (Object item : dc.getResultList()) {
                        if (item instanceof DescriptionItem) {
                            items.add((DescriptionItem) item);
                        }
                    }
                }
            }
        }
        return items;
    }

    /** The content token of the item at position (0-based), or null when it is not loaded. */
    public final String[] getUids(int position) {
        Object item = peekItemAt(position);
        if (item instanceof DescriptionItem) {
            return new String[]{((DescriptionItem) item).getContentToken()};
        }
        return null;
    }
}
