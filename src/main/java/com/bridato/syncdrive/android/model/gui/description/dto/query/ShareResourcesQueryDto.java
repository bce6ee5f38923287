/*
 * List query scoped to a share. It adds share uid, server, share location, subfolder link, owner
 * flag and cursor to the inherited list fields. None of these enter the inherited
 * describeContents, so they do not change hashCode or toString.
 */
package com.bridato.syncdrive.android.model.gui.description.dto.query;

public class ShareResourcesQueryDto extends ListQueryDto {

	private static final long serialVersionUID = 5988604555772498490L;
	protected String mShareUid;
	protected String mServer;
    protected String mShareLocation;
    protected String mSubFolderLink;
    protected boolean mIsOwner;
    protected String mCursor;
	
   
	public ShareResourcesQueryDto () {
    	super();
    }
    
    /**
     * Runs the list copy first, then copies uid, server, location and subfolder link. The owner
     * flag and cursor are not copied, so the copy starts as not owner with a null cursor.
     */
    public ShareResourcesQueryDto (ShareResourcesQueryDto sharedQuery) {
    	super (sharedQuery);
    	setShareUid( sharedQuery.getShareUid() );
    	mServer = sharedQuery.mServer;
    	mShareLocation = sharedQuery.mShareLocation;
        mSubFolderLink = sharedQuery.mSubFolderLink;
    }
    
    public void setShareUid( String mShareUid )
    {
        this.mShareUid = mShareUid;
    }
    
    public String getShareUid()
    {
        return mShareUid;
    }
    
    public void setShareLocation(String location) {
        mShareLocation = location;
    }
    
    public void setSubFolderLink(String location) {
        mSubFolderLink = location;
    }
    
    public String getSubFolderLink() {
    	return mSubFolderLink;
    }

    public String getShareLocation() {
        return mShareLocation;
    }
    
    public void setCursor(String cursor) {
        mCursor = cursor;
    }
    
    public String getCursor() {
        return mCursor;
    }
    
    public void setOwner(boolean owner) {
        mIsOwner = owner;
    }

    public boolean isOwner() {
        return mIsOwner;
    }
    
    public void setServer(String sever) {
        mServer = sever;
    }

    public String getServer() {
        return mServer;
    }
}
