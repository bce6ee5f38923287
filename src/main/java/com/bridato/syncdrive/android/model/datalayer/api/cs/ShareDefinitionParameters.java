package com.bridato.syncdrive.android.model.datalayer.api.cs;

import java.util.Date;

/**
 * What page of shares to load: the direction, the time window, the page size, the share the
 * page continues after, and whether to reload from the service or read the cache.
 */
public class ShareDefinitionParameters {

    /** How a page is loaded: see ShareManager.loadShares. */
    public enum LoadingType {
        MARK_ALL_DIRTY,
        CACHE_ONLY,
        RELOAD_CURRENT_PAGE_IF_REQUIRED
    }

    private String direction;
    private Date until = new Date(0);
    private Date since = new Date(0);
    private Integer count = 0;
    private boolean movingTowardsTop;
    private String prevUid;
    private String filterUid;
    private LoadingType loadingType = LoadingType.CACHE_ONLY;

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public Date getUntil() {
        return until;
    }

    public void setUntil(Date until) {
        this.until = until;
    }

    public Date getSince() {
        return since;
    }

    public void setSince(Date since) {
        this.since = since;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isMovingTowardsTop() {
        return movingTowardsTop;
    }

    public void setMovingTowardsTop(boolean movingTowardsTop) {
        this.movingTowardsTop = movingTowardsTop;
    }

    public String getPrevUid() {
        return prevUid;
    }

    public void setPrevUid(String prevUid) {
        this.prevUid = prevUid;
    }

    public String getFilterUid() {
        return filterUid;
    }

    public void setFilterUid(String filterUid) {
        this.filterUid = filterUid;
    }

    public LoadingType getLoadingType() {
        return loadingType;
    }

    public void setLoadingType(LoadingType loadingType) {
        this.loadingType = loadingType;
    }
}
