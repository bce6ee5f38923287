/*
 * Describes a paged list query: start and end item, page size, repo name, sorting, range, summary
 * field and filter uid, plus flags for album-thumbnail queries, new albums and query density.
 * Every setter of a field that describeContents uses marks mNeedsRehash, so hashCode rebuilds its
 * cached value. describeContents joins those fields with '@' after the inherited contents and
 * drives both hashCode and toString. equals compares the same fields and then defers to the
 * parent's equality.
 */
package com.bridato.syncdrive.android.model.gui.description.dto.query;

import android.text.TextUtils;

import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.dto.query.RangeInfoDto;
import com.bridato.syncdrive.android.model.datalayer.conn.dto.SortInfoDto;

public class ListQueryDto extends QueryDto {
	private static final long serialVersionUID = -1875618102267693652L;

	protected String mRepoName = "";
	private boolean mNewAlbum = false;
	private int mPageSize = 0;
	private int mStartItem;
	private int mEndItem;
	private boolean mAlbumThumbnailQuery = false;
	private String mDateRange = null;
	private String mSummaryField = null;
	private RangeInfoDto mRange = null;
	private String mFilterUid = null;
	private ListQueryDto$QueryDensity mQueryDensity = ListQueryDto$QueryDensity.FULL_QUERY;
	private SortInfoDto mSorting = new SortInfoDto();

	public ListQueryDto() {
	}

	/**
	 * Copies only the item type; every other field keeps its default.
	 */
	public ListQueryDto(QueryDto queryDto) {
		setTypeOfItem(queryDto.getTypeOfItem());
	}

	/**
	 * Copies the listed fields through setters, which also mark the hash stale. Sorting and range
	 * are assigned by reference, so the copy shares those objects with the source. Filter uid,
	 * date range, query density and the album flags are not copied and keep their defaults.
	 */
	public ListQueryDto(ListQueryDto srcDto) {
		setCollectionName(srcDto.getCollectionName());
		setTypeOfItem(srcDto.getTypeOfItem());
		setEndItem(srcDto.getEndItem());
		setStartItem(srcDto.getStartItem());
		setSorting(srcDto.getSorting());
		setMode(srcDto.getMode());
		setRepoName(srcDto.getRepoName());
		setGenreName(srcDto.getGenreName());
		setArtistName(srcDto.getArtistName());
		setPageSize(srcDto.getPageSize());
		setRangeInfo(srcDto.getRangeInfo());
		setSummaryField(srcDto.getSummaryField());
		setMaxAllowedConcurrentQueries(srcDto
				.getMaxAllowedConcurrentQueries());
	}

	public void setRangeInfo(RangeInfoDto rangeInfo) {
		mNeedsRehash = true;
		mRange = rangeInfo;
	}

	public RangeInfoDto getRangeInfo() {
		return mRange;
	}

	public void setAlbumThumbnailQuery(boolean isAlbumThumbnailQuery) {
		mAlbumThumbnailQuery = isAlbumThumbnailQuery;
	}

	public boolean isAlbumThumbnailQuery() {
		return mAlbumThumbnailQuery;
	}

	public void setQueryDensity(ListQueryDto$QueryDensity queryDensity) {
		mQueryDensity = queryDensity;
	}

	public ListQueryDto$QueryDensity getQueryDensity() {
		return mQueryDensity;
	}

	public boolean getNewAlbum() {
		return mNewAlbum;
	}

	public void setNewAlbum(boolean newAlbum) {
		mNewAlbum = newAlbum;
	}

	public SortInfoDto getSorting() {
		return mSorting;
	}

	public void setSorting(SortInfoDto sorting) {
		mNeedsRehash = true;
		mSorting = sorting;
	}

	public int getStartItem() {
		return mStartItem;
	}

	public void setStartItem(int startItem) {
		mNeedsRehash = true;
		mStartItem = startItem;
	}

	public int getEndItem() {
		return mEndItem;
	}

	public void setEndItem(int endItem) {
		mNeedsRehash = true;
		mEndItem = endItem;
	}

	public void setRepoName(String repoName) {
		mNeedsRehash = true;
		mRepoName = repoName;
	}

	public String getRepoName() {
		return mRepoName;
	}

	public void setPageSize(int pageSize) {
		mNeedsRehash = true;
		mPageSize = pageSize;
	}

	public int getPageSize() {
		return mPageSize;
	}

	public String getDateRange() {
		return mDateRange;
	}

	public void setDateRange(String dateRange) {
		mNeedsRehash = true;
		mDateRange = dateRange;
	}

	protected boolean compareObjects(Object ob1, Object ob2) {
		// Null-safe equality: two nulls are equal and a null first argument never equals a
		// non-null. For example, (null, x) gives false, while (x, null) calls x.equals(null).
		return ((ob1 == null && ob2 == null) || (ob1 != null && ob1
				.equals(ob2)));
	}

	public void setSummaryField(String summaryField) {
		mNeedsRehash = true;
		mSummaryField = summaryField;
	}

	public String getSummaryField() {
		return mSummaryField;
	}

	public void setFilterUid(String filterUid) {
		mNeedsRehash = true;
		mFilterUid = filterUid;
	}

	public String getFilterUid() {
		return mFilterUid;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof ListQueryDto) {
			ListQueryDto dto = (ListQueryDto) obj;
			result = mEndItem == dto.mEndItem && mPageSize == dto.mPageSize
					&& mStartItem == dto.mStartItem
					&& TextUtils.equals(mRepoName, dto.mRepoName)
					&& compareObjects(mSorting, dto.mSorting)
					&& compareObjects(mRange, dto.mRange)
					&& compareObjects(mSummaryField, dto.mSummaryField)
					&& TextUtils.equals(mFilterUid, dto.mFilterUid)
					&& super.equals(obj);
		}
		return result;
	}

	private StringBuilder describeContents() {
		StringBuilder contents = getContents(96);
		contents.append('@');
		contents.append(mStartItem);
		contents.append('@');
		contents.append(mEndItem);
		contents.append('@');
		contents.append(mPageSize);
		contents.append('@');
		if (!TextUtils.isEmpty(mRepoName)) {
			contents.append(mRepoName);
		}
		contents.append('@');
		if (!TextUtils.isEmpty(mSummaryField)) {
			contents.append(mSummaryField);
		}
		contents.append('@');
		if (null != mSorting) {
			mSorting.appendSortInfoDto(contents);
		}
		contents.append('@');
		if (null != mRange) {
			mRange.appendRangeInfoDto(contents);
		}
		contents.append('@');
		if (!TextUtils.isEmpty(mFilterUid)) {
			contents.append(mFilterUid);
		}
		return contents;
	}

	@Override
	public int hashCode() {
		// The cached mHashCode is reused until a setter marks it stale. The loop is the 31-based
		// polynomial that String.hashCode uses, applied to the builder directly; for contents "@1"
		// it gives 64*31+49 = 2033. Null and empty strings append nothing, so they hash alike,
		// even though equals, through TextUtils.equals, tells them apart.
		if (mNeedsRehash) {
			StringBuilder contents = describeContents();
			int shash = 0;
			for (int hi = 0, hlen = contents.length(); hi < hlen; hi++) {
				shash = 31 * shash + contents.charAt(hi);
			}
			mHashCode = shash;
			mNeedsRehash = false;
		}
		return mHashCode;
	}

	@Override
	public String toString() {
		return describeContents().toString();
	}

}
