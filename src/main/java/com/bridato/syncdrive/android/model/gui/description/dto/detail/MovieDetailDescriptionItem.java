package com.bridato.syncdrive.android.model.gui.description.dto.detail;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.dto.ContentPermission;
import com.bridato.syncdrive.android.model.visitor.DetailDescriptionVisitor;

import java.util.Date;

public class MovieDetailDescriptionItem extends DetailDescriptionItem
{

    private Date releaseDate, expiryDate;
    /**
     * Created eagerly so isCopyrighted has an object to ask before any permission is set.
     */
    private ContentPermission contentPermission = new ContentPermission();
    private String subtitle, director;

    public final Date getDate()
    {
        return expiryDate;
    }

    public final void setDate(Date expiryDate)
    {
        this.expiryDate = expiryDate;
    }

    public final Date getExpiryDate()
    {
        return releaseDate;
    }

    public final void setExpiryDate(Date releaseDate)
    {
        this.releaseDate = releaseDate;
    }
    
    public final String getSubtitle()
    {
        return subtitle;
    }

    public final void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }

    @Override
    public final void accept(ApiConfigManager apiConfigManager, DetailDescriptionVisitor detailDescriprionVisitor)
    {
        detailDescriprionVisitor.bindMovieDetail(apiConfigManager, this);
    }

    public final boolean isCopyrighted()
    {
        // Delegates on every call rather than caching, so the answer always follows the current
        // permission object.
        return contentPermission.isCopyrigthed();
    }
    public final String getDirector()
    {
        return director;
    }

    public final void setDirector(String director)
    {
        this.director = director;
    }
    
	public final void setContentPermission( ContentPermission contentPermission )
	{
		this.contentPermission = contentPermission;
	}

}
