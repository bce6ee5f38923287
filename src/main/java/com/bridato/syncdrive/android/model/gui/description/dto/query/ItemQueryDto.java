/*
 * Describes one item to fetch. It holds the path, name, MIME type, size, content token, target
 * screen size and flags for progressive, preview-only, original-link and forced re-download
 * fetches, plus an optional share uid and server. Callers fill it through setters and read it back
 * when building the request. Equality rests on the path alone, and whether the item belongs to a
 * share is derived from the share uid.
 */
package com.bridato.syncdrive.android.model.gui.description.dto.query;

import android.text.TextUtils;

import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.gui.description.dto.DescriptionItem;

public class ItemQueryDto extends QueryDto {
	private String mMimeType;
	private long mSize;
	private String mContentToken = "";
	private String mName;
	private String mTranscodedPath = "";
	private int mScreenWidth;
	private int mScreenHeight;
	private boolean mIsProgressive = false;
	private Path mPath;
	private DescriptionItem mDescriptionItem;
	private String mShareUid = null;
	private String mServer = null;
	private boolean mOnlyPreview = false;
    private boolean mIsOriginalLink=false;
	private boolean mForceReDownload = false;

	public String getTranscodedPath() {
		return mTranscodedPath;
	}

	public void setTranscodedPath(String transcodedPath) {
		mTranscodedPath = transcodedPath;
	}

	public String getMimeType() {
		return mMimeType;
	}

	public void setMimeType(String mimeType) {
		mMimeType = mimeType;
	}

	public void setIsProgressive(boolean isProgressive) {
		mIsProgressive = isProgressive;
	}

	public boolean getIsProgressive() {
		return mIsProgressive;
	}

	public Path getPath() {
		return mPath;
	}
	
	public void setPath(Path path) {
		mPath = path;
	}
	public int getScreenWidth() {
		return mScreenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		mScreenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return mScreenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		mScreenHeight = screenHeight;
	}
	
	public String getFileName() {
		// Falls back to the path's file path when no name was set. For example, with mName null
		// and a path whose getFilePath() gives "/a/b.jpg", that string is returned. A path must
		// therefore be set whenever no name is.
		return mName == null? getPath().getFilePath() : mName;
	}
	public void setFileName(String name) {
		mName = name;
	}
	
	public void setSize(long mediaSize) {
		mSize = mediaSize;
	}
	
	public long getSize() {
		return mSize;
	}

	public String getContentToken() {
		return mContentToken;
	}

	public void setContentToken(String contentToken) {
		mContentToken = contentToken;
	}

	public boolean isOnlyPreview() {
		return mOnlyPreview;
	}

	public void setOnlyPreview(boolean onlyPreview) {
		mOnlyPreview = onlyPreview;
	}

    public void setOriginalLink(boolean isOriginalLink) {
        mIsOriginalLink = isOriginalLink;
    }

    public boolean isOriginalLink() {
        return mIsOriginalLink;
    }
	
	public boolean isForceReDownload() {
		return mForceReDownload;
	}

	public void setForceReDownload(boolean forceReDownload) {
		mForceReDownload = forceReDownload;
	}
	
	@Override
    public boolean equals(Object obj) {
        if(obj instanceof ItemQueryDto) {
            ItemQueryDto dto = (ItemQueryDto)obj;
            // Only the path is compared, so two queries for the same path with different sizes,
            // tokens or flags count as equal. The path must be set on this object before equals is
            // called.
            return mPath.equals(dto.getPath());
        }
        return false;
    }

	public DescriptionItem getDescriptionItem() {
		return mDescriptionItem;
	}

	public void setDescriptionItem(DescriptionItem descriptionItem) {
		mDescriptionItem = descriptionItem;
	}

	public void setShareUid( String mShareUid )
	{
		this.mShareUid = mShareUid;
	}

	public String getShareUid()
	{
		return mShareUid;
	}

	public boolean isShareItem()
	{
		// TextUtils.isEmpty treats null and "" alike, so both the default null and an empty uid
		// mean this is not a share item.
		return !TextUtils.isEmpty(mShareUid);
	}
	public void setServer(String server) {
		mServer = server;
	}
	
	public String getServer() {
		return mServer;
	}

   
}
