package com.bridato.syncdrive.android.model.gui.description.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a listing: the items from startItem to endItem of totalCount, and the links to the
 * next and previous page where the listing pages by cursor.
 */
public class DescriptionContainer<T> implements java.io.Serializable {

    private List<T> resultList = new ArrayList<T>();
    private int startItem;
    private int endItem;
    private int totalCount;
    private String nextLink;
    private String prevLink;
    private boolean finalContainer;
    private boolean fromRamCache;
    private boolean needToReload;
    private boolean isNull;
    private long lastAccessTimeStamp = System.currentTimeMillis();
    /** The hash of the page's query, under which the RAM cache keeps the page. */
    private int queryHashCode;

    public List<T> getResultList() {
        lastAccessTimeStamp = System.currentTimeMillis();
        return resultList;
    }

    public void setResultList(List<T> resultList) {
        this.resultList = resultList;
    }

    /** The items that are really there, placeholders aside. */
    public int getRealItemsCount() {
        return resultList == null ? 0 : resultList.size();
    }

    /** The absolute position of the item in the listing, or -1 when this page lacks it. */
    public int getItemPosition(Object item) {
        int index = resultList == null ? -1 : resultList.indexOf(item);
        return index < 0 ? -1 : startItem + index;
    }

    public int getQueryHashCode() {
        return queryHashCode;
    }

    public void setQueryHashCode(int queryHashCode) {
        this.queryHashCode = queryHashCode;
    }

    public int getStartItem() {
        return startItem;
    }

    public void setStartItem(int startItem) {
        this.startItem = startItem;
    }

    public int getEndItem() {
        return endItem;
    }

    public void setEndItem(int endItem) {
        this.endItem = endItem;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public String getNextLink() {
        return nextLink;
    }

    public void setNextLink(String nextLink) {
        this.nextLink = nextLink;
    }

    public String getPrevLink() {
        return prevLink;
    }

    public void setPrevLink(String prevLink) {
        this.prevLink = prevLink;
    }

    /** True for the last page of the listing. */
    public boolean isFinalContainer() {
        return finalContainer;
    }

    public void setFinalContainer(boolean finalContainer) {
        this.finalContainer = finalContainer;
    }

    public boolean isFromRamCache() {
        return fromRamCache;
    }

    public void setFromRamCache(boolean fromRamCache) {
        this.fromRamCache = fromRamCache;
    }

    public boolean isNeedToReload() {
        return needToReload;
    }

    public void setNeedToReload(boolean needToReload) {
        this.needToReload = needToReload;
    }

    /** True for a placeholder page that holds no answer yet. */
    public boolean isNull() {
        return isNull;
    }

    public void setNull(boolean isNull) {
        this.isNull = isNull;
    }

    public long getLastAccessTimeStamp() {
        return lastAccessTimeStamp;
    }

    public void setLastAccessTimeStamp(long lastAccessTimeStamp) {
        this.lastAccessTimeStamp = lastAccessTimeStamp;
    }
}
