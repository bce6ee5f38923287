/*
 * Pages share lists and shared-resource lists that the server serves by cursor rather than by
 * offset, keeping loaded pages as containers. prepareQuery builds each request, callDataFillMethod
 * sends it to the endpoint chosen in the constructor, and CursorListGuiCallback and
 * CursorListSuccessRunnable feed the reply back through handleContainer. Share queries page by
 * last-modified date and content token taken from loaded items. Resource queries page by next and
 * previous cursor links, which are also kept per page in nextLinks. ensureCapacity caps how many
 * containers stay cached, and invalidateFrom drops containers and their links from a position
 * onward.
 */
package com.bridato.syncdrive.android.ui.adapters;

import android.text.TextUtils;
import android.util.SparseArray;

import com.bridato.syncdrive.android.model.PageCountHelper;
import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.bridato.syncdrive.android.model.datalayer.api.cs.ShareDefinitionParameters;
import com.bridato.syncdrive.android.model.datalayer.api.cs.ShareDefinitionParameters.LoadingType;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractListGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.ShareDataEndPoint;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.ShareResourceDataEndPoint;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl.ShareDataEndPointImpl;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.impl.ShareResourceDataEndPointImpl;
import com.bridato.syncdrive.android.model.gui.description.dto.AbstractCursorDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.AbstractDescriptionItem;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionContainer;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareResourcesQueryDto;
import com.bridato.syncdrive.android.model.gui.fragments.QueryLogicHelper;
import com.bridato.syncdrive.android.model.gui.nativeintegration.OfflineModeManager;
import com.bridato.syncdrive.android.model.util.AuthenticationStorage;
import com.bridato.syncdrive.android.model.util.ToastFactory;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ActivityRuntimeState;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningFactory;
import com.minonia.storage.Storage;
import com.minonia.util.Log;
import com.minonia.util.ObjectArray;

import java.io.Serializable;
import java.util.Date;

import javax.inject.Provider;

public class CursorListPagingMechanism<T extends AbstractCursorDescriptionItem> extends AbstractListPagingMechanism {

    /**
     * Upper bound on cached containers; ensureCapacity removes one only once the count exceeds it,
     * so up to 11 can briefly exist.
     */
    protected int maxSize = 10;
    /**
     * Set to true by both the success runnable and the error callback once a reply of either kind
     * arrives.
     */
    boolean dataLoaded = false;
    final boolean autoRefresh;
    private final AbstractListGuiCallback<DescriptionContainer<T>> mGuiCallback;
    final OfflineModeManager offlineModeManager;
    /**
     * True until prepareQuery builds a query for item 1, and set back to true by reset(); while
     * true, share queries use default dates instead of ones read from loaded items.
     */
    private volatile boolean initialLoad = true;
    // Next-page cursors, keyed by page index.
    private SparseArray<Serializable> nextLinks = new SparseArray<>();
    private final Provider<ShareResourceDataEndPointImpl> shareResourceEndPointProvider;
    private final Provider<ShareDataEndPointImpl> shareDataEndPointProvider;
    private final PageCountHelper pageCountHelper;
    private final QueryLogicHelper queryLogicHelper;

    /**
     * Stores a non-empty container and its next link, then trims cached items when the server
     * reports a shrunken total. Always returns false.
     */
    protected final boolean handleContainer(DescriptionContainer<T> container) {
        if (container.getTotalCount() > 0) {
            addContainer(container);
            // Start items are 1-based, so with pageSize 20 a container starting at 21 gives 21 /
            // 20 = 1 and one starting at 1 gives page 0.
            int page = container.getStartItem() / this.pageSize;
            this.nextLinks.put(page, container.getNextLink());
            int totalCountBefore = -1;
            if (this.containers.size() > 0) {
                totalCountBefore = this.containers.get(this.containers.size() - 1).getTotalCount();
            }
            if (totalCountBefore > 0) {
                // A smaller total together with a short page means items vanished on the server,
                // so containers that start after this one no longer line up and are dropped.
                if (container.getTotalCount() < totalCountBefore && container.getResultList() != null && container.getResultList().size() < this.pageSize) {
                    this.mLog.debug("CursorListPagingMechanism", "items modified, invalidate older ones");
                    int i = 0;
                    while (i < this.containers.size()) {
                        if (this.containers.get(i).getStartItem() > container.getStartItem()) {
                            this.containers.remove(i);
                            // Steps back after a removal so the element shifted into index i is
                            // checked too.
                            i--;
                        }
                        i++;
                    }
                    removeFrom(container.getTotalCount());
                } else {
                    // Otherwise items are trimmed to the total reported by the last cached
                    // container.
                    removeFrom(this.containers.get(this.containers.size() - 1).getTotalCount());
                }
            }
            this.mLog.debug("CursorListPagingMechanism", "containers: %s", new ObjectArray(this.containers));
        } else {
            this.mLog.debug("CursorListPagingMechanism", "reach the end, start: %d, containers: %s", Integer.valueOf(container.getStartItem()), new ObjectArray(this.containers));
        }
        return false;
    }

    @Override
    public final int removeItem(AbstractDescriptionItem item) {
        AbstractCursorDescriptionItem desc = (AbstractCursorDescriptionItem) item;
        int temp = -1;
        for (DescriptionContainer dc : this.containers) {
            if (!dc.isNull()) {
                temp = dc.getItemPosition(desc);
                if (temp != -1) {
                    // getItemPosition yields an absolute position, so subtracting the container's
                    // start gives the list index; start 21 and position 25 give index 4.
                    dc.getResultList().remove(temp - dc.getStartItem());
                    dc.setTotalCount(dc.getTotalCount() - 1);
                    this.totalItemCount--;
                    break;
                }
            }
        }
        return temp - 1;
    }

    /**
     * The query and pageSize must be set before the endpoint is chosen, since both depend on the
     * query; any item type that is neither a share nor an owned or received resource type throws.
     */
    protected CursorListPagingMechanism(Log logger, Storage storage, AuthenticationStorage authenticationStorage, Provider<ShareDataEndPointImpl> shareDataEndPointProvider, Provider<ShareResourceDataEndPointImpl> shareResourceEndPointProvider, ToastFactory toastFactory, WarningFactory warningFactory, BaseActivityUtils activityUtils, ActivityRuntimeState activityRuntimeState, OfflineModeManager offlineModeManager, DialogFactory dialogFactory, PagingActivity activity, PagingAdapter<T> adapter, ListQueryDto queryDto, boolean autoRefresh, PageCountHelper pageCountHelper, QueryLogicHelper queryLogicHelper) {
        super(logger, storage, authenticationStorage, toastFactory, warningFactory, activityUtils, activityRuntimeState, dialogFactory);
        this.offlineModeManager = offlineModeManager;
        this.pagingAdapter = adapter;
        this.pageCountHelper = pageCountHelper;
        this.query = queryDto;
        this.shareDataEndPointProvider = shareDataEndPointProvider;
        this.queryLogicHelper = queryLogicHelper;
        this.shareResourceEndPointProvider = shareResourceEndPointProvider;
        attachActivity(activity);
        this.pageSize = this.pageCountHelper.getPageSize(this.query);
        if (QueryLogicHelper.isShareType(this.query.getTypeOfItem())) {
            this.dataEndPoint = this.shareDataEndPointProvider.get();
        } else if (QueryLogicHelper.isOwnedResourceType(this.query.getTypeOfItem())) {
            this.dataEndPoint = this.shareResourceEndPointProvider.get();
        } else if (QueryLogicHelper.isReceivedResourceType(this.query.getTypeOfItem())) {
            this.dataEndPoint = this.shareResourceEndPointProvider.get();
        } else {
            throw new RuntimeException("type not supported: " + this.query.getTypeOfItem());
        }
        this.autoRefresh = autoRefresh;
        // The callback is built last because it reads the mechanism's fields; its context is set
        // only when an activity is already attached.
        this.mGuiCallback = new CursorListGuiCallback(this, this.mLog);
        if (getActivity() != null) {
            this.mGuiCallback.setContext(getActivity().getApplicationContext());
        }
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onPause() {
        // Cancelling the callback first means replies that arrive while paused are treated as
        // cancelled.
        this.mGuiCallback.cancel();
        this.progressHelper.hideProgress(getActivity(), this.progressKey);
    }

    @Override
    public final void resumeLoading() {
        // Progress is shown only for auto-refresh lists that have no container loaded yet.
        if (getProgressTracker() != null && this.autoRefresh && this.containers.size() == 0) {
            this.progressHelper.showProgress(getActivity(), this.progressKey);
        }
    }

    @Override
    public final void reset() {
        // Restores default dates and lets the next query for item 1 mark everything dirty again.
        this.initialLoad = true;
        super.reset();
    }

    @Override
    public final void refresh() {
        reset();
    }

    @Override
    protected final void cacheContainer(DescriptionContainer descriptionContainer) {
    }

    @Override
    protected final void onQueryPrepared(ListQueryDto query, int position) {
    }

    @Override
    protected final void resetList() {
    }

    @Override
    protected final boolean isWithinLimit(int position) {
        // Every position is allowed while scrolling down; scrolling up, positions past
        // totalItemCount are rejected.
        if (position <= this.totalItemCount || !this.movingTowardsTop) {
            return true;
        }
        return false;
    }

    @Override
    public final void release() {
        // The progress is hidden before progressKey is cleared, because hideProgress needs the
        // key; clearing the adapter makes pending runnables skip their work.
        cancelPending();
        this.mGuiCallback.cancel();
        this.containers.clear();
        if (this.pendingRequest != null) {
            this.pendingRequest = null;
        }
        this.progressHelper.hideProgress(getActivity(), this.progressKey);
        this.pagingHost = null;
        this.pagingAdapter = null;
        this.progressKey = null;
    }

    @Override
    protected final boolean isSameContent(DescriptionContainer oldContainer, DescriptionContainer newContainer) {
        return false;
    }

    @Override
    public final int getItemOffset() {
        return 0;
    }

    @Override
    public final AbstractListGuiCallback<DescriptionContainer<T>> getCallback() {
        return this.mGuiCallback;
    }

    @Override
    protected final void callDataFillMethod(ListQueryDto query) {
        this.mLog.debug("CursorListPagingMechanism", "callDataFillMethod query.getTypeOfItem(): %s", query.getTypeOfItem());
        // The endpoint type is chosen from the mechanism's own query, while the passed query,
        // carrying the page bounds and cursors, is what is sent.
        if (QueryLogicHelper.isShareType(this.query.getTypeOfItem())) {
            ((ShareDataEndPoint) this.dataEndPoint).getShares(query, this.mGuiCallback);
        } else if (QueryLogicHelper.isOwnedResourceType(this.query.getTypeOfItem())) {
            ((ShareResourceDataEndPoint) this.dataEndPoint).getShareResources(query, this.mGuiCallback);
        } else if (QueryLogicHelper.isReceivedResourceType(this.query.getTypeOfItem())) {
            ((ShareResourceDataEndPoint) this.dataEndPoint).getShareResources(query, this.mGuiCallback);
        }
    }

    // The second container unless it directly follows the first page, else the first one.
    private DescriptionContainer<T> getReferenceContainer() {
        // With pageSize 20, a second container starting at 21 means the first two pages are
        // contiguous, so the first is returned; one starting at 61 is returned itself.
        if (this.containers.size() <= 1 || this.containers.get(1).getStartItem() == this.pageSize + 1) {
            return this.containers.get(0);
        }
        return this.containers.get(1);
    }

    // Once too many pages are cached, drops the one farthest from the newly loaded page.
    @Override
    protected final void ensureCapacity(DescriptionContainer newDescriptionContainer) {
        // Index 0, the first page, is never chosen for removal; only index 1 or the last index is.
        if (this.containers.size() > this.maxSize) {
            int i = 0;
            int j = this.containers.size() - 1;
            if (this.containers.get(0).getStartItem() != 1) {
                this.mLog.error("CursorListPagingMechanism", "error, the first page is gone");
            }
            if (this.containers.get(1).getStartItem() != this.pageSize + 1) {
                this.mLog.debug("CursorListPagingMechanism", "gap detected");
            }
            // With pageSize 20, index 1 starting at 21 and the last at 201, mid is 111: a new page
            // at 41 evicts the last container, one at 181 evicts index 1.
            int mid = (this.containers.get(1).getStartItem() + this.containers.get(j).getStartItem()) / 2;
            if (newDescriptionContainer.getStartItem() <= mid) {
                i = 1;
            }
            DescriptionContainer<T> last = null;
            if (i != 0) {
                last = this.containers.get(j);
            } else {
                last = this.containers.get(1);
            }
            this.mLog.debug("CursorListPagingMechanism", "containerToRemove: %s", last);
            if (last != null) {
                removeContainer(last);
            }
        }
    }

    @Override
    public final void invalidateFrom(int itemPosition) {
        // The scan and removals are synchronized so container list changes do not interleave with
        // another invalidation on this object.
        synchronized (this) {
            boolean invalidateRest = false;
            DescriptionContainer<T> container;
            for (int i = 0; i < this.containers.size(); i++) {
                if (!invalidateRest) {
                    // Once one container is judged invalid for the position, it and every later
                    // container are removed, along with their stored next links.
                    invalidateRest = isInvalid(itemPosition, this.containers.get(i));
                }
                if (invalidateRest) {
                    container = this.containers.get(i);
                    removeContainer(container);
                    // Compensates for the removal so the next container, now at index i, is not
                    // skipped.
                    i--;
                    this.nextLinks.remove(container.getStartItem() / this.pageSize);
                }
            }
        }
        // Cleared before the superclass runs, so the reload that follows pages downward.
        this.movingTowardsTop = false;
        super.invalidateFrom(itemPosition);
    }

    @Override
    public final boolean isLoadingMore() {
        return false;
    }

    @Override
    protected final ListQueryDto prepareQuery(int firstVisibleItem, int visibleItemCount, String nextCursor, String prevCursor) {
        this.mLog.debug("CursorListPagingMechanism", "prepareQuery(firstVisibleItem = %d, visibleItemCount = %d)", Integer.valueOf(firstVisibleItem), Integer.valueOf(visibleItemCount));
        ListQueryDto dto = null;
        AbstractCursorDescriptionItem sc;
        if (QueryLogicHelper.isShareType(this.query.getTypeOfItem())) {
            ShareQueryDto queryNew = new ShareQueryDto(this.query);
            queryNew.setStartItem(firstVisibleItem);
            int endItem = firstVisibleItem + visibleItemCount;
            ShareDefinitionParameters sdp = new ShareDefinitionParameters();
            // Each share type maps to a direction string; a type matching none of the three leaves
            // the direction unset.
            if ("SHRE_WITH_ME".equals(this.query.getTypeOfItem())) {
                sdp.setDirection("inbound");
            } else if ("SHARE_BY_ME".equals(this.query.getTypeOfItem())) {
                sdp.setDirection("outbound");
            } else if ("SHARE_UNVIEWED".equals(this.query.getTypeOfItem())) {
                sdp.setDirection("unviewed");
            }
            sdp.setMovingTowardsTop(this.movingTowardsTop);
            sdp.setCount(visibleItemCount);
            String prevUid = null;
            Date prevDate = new Date();
            // Scrolling up anchors on the first item of the reference container; scrolling down
            // anchors on the last real item of the last container.
            if (this.movingTowardsTop) {
                if (this.containers.size() > 0 && !this.initialLoad) {
                    DescriptionContainer<T> reference = getReferenceContainer();
                    this.mLog.debug("CursorListPagingMechanism", "getSince, mMovingTowardsTop: %b, dc: %s, ", Boolean.valueOf(this.movingTowardsTop), reference);
                    if (((AbstractCursorDescriptionItem) reference.getResultList().get(0)).getLastModifiedDate() != null) {
                        prevDate.setTime(((AbstractCursorDescriptionItem) reference.getResultList().get(0)).getLastModifiedDate().getTime());
                    } else {
                        this.mLog.warn("CursorListPagingMechanism", "last modified date is null!");
                    }
                    prevUid = ((AbstractCursorDescriptionItem) reference.getResultList().get(0)).getContentToken();
                } else {
                    // With nothing usable loaded, scrolling up starts from the epoch, and
                    // scrolling down from the current time.
                    prevDate.setTime(0);
                }
            } else if (this.containers.size() > 0 && !this.initialLoad) {
                DescriptionContainer dc = this.containers.get(this.containers.size() - 1);
                this.mLog.debug("CursorListPagingMechanism", "getSince, mMovingTowardsTop: %b, dc: %s, ", Boolean.valueOf(this.movingTowardsTop), dc);
                // An empty last container leaves the since date at now and the uid null.
                if (dc.getRealItemsCount() > 0) {
                    sc = (AbstractCursorDescriptionItem) dc.getResultList().get(dc.getRealItemsCount() - 1);
                    if (sc.getLastModifiedDate() != null) {
                        prevDate.setTime(sc.getLastModifiedDate().getTime());
                    } else {
                        this.mLog.warn("CursorListPagingMechanism", "last modified date is null!");
                    }
                    this.mLog.debug("CursorListPagingMechanism", "uid: %s", sc.getContentToken());
                    prevUid = sc.getContentToken();
                } else {
                    this.mLog.debug("CursorListPagingMechanism", "container is empty!");
                }
            } else {
                prevDate.setTime(System.currentTimeMillis());
            }
            sdp.setPrevUid(prevUid);
            sdp.setSince(prevDate);
            // The until bound is now when scrolling up and the epoch when scrolling down, the
            // reverse of the default since values.
            sdp.setUntil(this.movingTowardsTop ? new Date(System.currentTimeMillis()) : new Date(0));
            sdp.setFilterUid(this.query.getFilterUid());
            // The dates above were computed while initialLoad was still true, so the first-page
            // query uses the default dates before the flag is cleared here.
            if (firstVisibleItem == 1 && this.initialLoad) {
                this.initialLoad = false;
                sdp.setLoadingType(LoadingType.MARK_ALL_DIRTY);
            } else {
                // Scrolling up reads only cached data; scrolling down may reload the current page.
                sdp.setLoadingType(this.movingTowardsTop ? LoadingType.CACHE_ONLY : LoadingType.RELOAD_CURRENT_PAGE_IF_REQUIRED);
            }
            queryNew.setShareDefinitionParameters(sdp);
            queryNew.setEndItem(endItem);
            return queryNew;
        } else if (QueryLogicHelper.isOwnedResourceType(this.query.getTypeOfItem()) || QueryLogicHelper.isReceivedResourceType(this.query.getTypeOfItem())) {
            boolean owner;
            // isReceived is true for the received type, and setOwner gets the opposite: owned gives
            // true, received gives false.
            boolean isReceived = QueryLogicHelper.isReceivedResourceType(this.query.getTypeOfItem());
            ShareResourcesQueryDto queryNew2 = new ShareResourcesQueryDto((ShareResourcesQueryDto) this.query);
            queryNew2.setStartItem(firstVisibleItem);
            if (isReceived) {
                owner = false;
            } else {
                owner = true;
            }
            queryNew2.setOwner(owner);
            queryNew2.setEndItem(firstVisibleItem + visibleItemCount);
            String cursor = null;
            // A cursor passed in by the caller wins; otherwise the previous link of the reference
            // container is used when scrolling up, and the last container's next link when
            // scrolling down. With neither, the cursor stays null.
            if (this.movingTowardsTop) {
                if (!TextUtils.isEmpty(prevCursor)) {
                    cursor = prevCursor;
                } else if (this.containers.size() > 0) {
                    DescriptionContainer<T> reference = getReferenceContainer();
                    this.mLog.debug("CursorListPagingMechanism", "getNextCursor, mMovingTowardsTop: %b, dc: %s, ", Boolean.valueOf(this.movingTowardsTop), reference);
                    cursor = reference.getPrevLink();
                }
            } else if (!TextUtils.isEmpty(nextCursor)) {
                cursor = nextCursor;
            } else if (this.containers.size() > 0) {
                DescriptionContainer dc = this.containers.get(this.containers.size() - 1);
                this.mLog.debug("CursorListPagingMechanism", "getNextCursor, mMovingTowardsTop: %b, dc: %s, ", Boolean.valueOf(this.movingTowardsTop), dc);
                cursor = dc.getNextLink();
            }
            queryNew2.setCursor(cursor);
            return queryNew2;
        } else {
            this.mLog.debug("CursorListPagingMechanism", "unsupported type: %s", this.query.getTypeOfItem());
            return dto;
        }
    }

    @Override
    public final String[] getCursorLinks(int firstVisibleItem) {
        int position = toContainerPosition(firstVisibleItem);
        // With pageSize 20, container position 21 reads key 21 / 20 - 1 = 0, the next link saved
        // for the first page; positions below 20 read key -1, which SparseArray returns as null.
        String nextCursor = (String) this.nextLinks.get((position / this.pageSize) - 1);
        DescriptionContainer<T> container = findContainer(firstVisibleItem);
        String prevCursor = null;
        if (container != null) {
            prevCursor = container.getPrevLink();
        }
        if (TextUtils.isEmpty(nextCursor) && TextUtils.isEmpty(prevCursor)) {
            return null;
        }
        return new String[]{nextCursor, prevCursor};
    }
}
