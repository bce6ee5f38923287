package com.bridato.syncdrive.android.model.gui.description.dto.query;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Base of the queries that the screens hand to the data end points: what kind of item, which
 * collection, genre or artist, and the mode. The hash is cached; setters mark it stale.
 */
public abstract class QueryDto implements Serializable {
    private static final long serialVersionUID = 1L;

    protected boolean mNeedsRehash = true;
    protected int mHashCode;

    private String mTypeOfItem;
    private String mCollectionName;
    private String mGenreName;
    private String mArtistName;
    private int mMode;
    private int mMaxAllowedConcurrentQueries = 1;

    public String getTypeOfItem() {
        return mTypeOfItem;
    }

    public void setTypeOfItem(String typeOfItem) {
        mNeedsRehash = true;
        mTypeOfItem = typeOfItem;
    }

    public String getCollectionName() {
        return mCollectionName;
    }

    public void setCollectionName(String collectionName) {
        mNeedsRehash = true;
        mCollectionName = collectionName;
    }

    public String getGenreName() {
        return mGenreName;
    }

    public void setGenreName(String genreName) {
        mNeedsRehash = true;
        mGenreName = genreName;
    }

    public String getArtistName() {
        return mArtistName;
    }

    public void setArtistName(String artistName) {
        mNeedsRehash = true;
        mArtistName = artistName;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mNeedsRehash = true;
        mMode = mode;
    }

    public int getMaxAllowedConcurrentQueries() {
        return mMaxAllowedConcurrentQueries;
    }

    public void setMaxAllowedConcurrentQueries(int maxAllowedConcurrentQueries) {
        mMaxAllowedConcurrentQueries = maxAllowedConcurrentQueries;
    }

    /**
     * The fields of this base, '@'-separated, in a builder of the given capacity that subclasses
     * append their own fields to.
     */
    protected StringBuilder getContents(int capacity) {
        StringBuilder contents = new StringBuilder(capacity);
        contents.append(getClass().getSimpleName());
        contents.append('@');
        if (!TextUtils.isEmpty(mTypeOfItem)) {
            contents.append(mTypeOfItem);
        }
        contents.append('@');
        if (!TextUtils.isEmpty(mCollectionName)) {
            contents.append(mCollectionName);
        }
        contents.append('@');
        if (!TextUtils.isEmpty(mGenreName)) {
            contents.append(mGenreName);
        }
        contents.append('@');
        if (!TextUtils.isEmpty(mArtistName)) {
            contents.append(mArtistName);
        }
        contents.append('@');
        contents.append(mMode);
        return contents;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof QueryDto) || obj.getClass() != getClass()) {
            return false;
        }
        QueryDto dto = (QueryDto) obj;
        return mMode == dto.mMode && TextUtils.equals(mTypeOfItem, dto.mTypeOfItem)
                && TextUtils.equals(mCollectionName, dto.mCollectionName)
                && TextUtils.equals(mGenreName, dto.mGenreName)
                && TextUtils.equals(mArtistName, dto.mArtistName)
                && getContents(32).toString().equals(dto.getContents(32).toString());
    }

    @Override
    public int hashCode() {
        if (mNeedsRehash) {
            mHashCode = getContents(32).toString().hashCode();
            mNeedsRehash = false;
        }
        return mHashCode;
    }
}
