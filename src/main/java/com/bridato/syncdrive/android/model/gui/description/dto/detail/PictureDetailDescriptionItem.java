/*
 * Detail item for a picture, holding a general date, a separate taken date and a caption, and
 * dispatched to the visitor's picture binder.
 */
package com.bridato.syncdrive.android.model.gui.description.dto.detail;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.visitor.DetailDescriptionVisitor;

import java.util.Date;

public class PictureDetailDescriptionItem extends DetailDescriptionItem {
    
    /**
     * The two dates are kept apart: getDate and getTakenDate each return their own field, and
     * either stays null until its setter runs.
     */
    private Date date, takenDate;
    private String caption;
    
    public final Date getDate()
    {
        return date;
    }
   
    public final void setDate(Date date)
    {
        this.date = date;
    }

    @Override
    public final void accept(ApiConfigManager apiConfigManager, DetailDescriptionVisitor detailDescriprionVisitor)
    {
    	// The binder reads the caption and both dates through the getters below.
    	detailDescriprionVisitor.bindPictureDetail(apiConfigManager, this);	
    }
    
    public final String getCaption()
    {
        return caption;
    }

    public final void setCaption(String caption)
    {
        this.caption = caption;
    }

    public final void setTakenDate(Date date) {
    	this.takenDate = date;
    }
    public final Date getTakenDate() {
    	return takenDate;
    }
   
}
