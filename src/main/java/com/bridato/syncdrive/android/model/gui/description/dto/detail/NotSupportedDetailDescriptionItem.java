/*
 * Fallback detail item for content that has no dedicated detail type. It stores only a date and
 * routes itself to the visitor's not-supported binder, so the visitor still receives a typed
 * object rather than going through the default handler.
 */
package com.bridato.syncdrive.android.model.gui.description.dto.detail;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.visitor.DetailDescriptionVisitor;

import java.util.Date;

public class NotSupportedDetailDescriptionItem extends DetailDescriptionItem {
    
    private Date date;
    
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
    	detailDescriprionVisitor.bindNotSupportedDetail(apiConfigManager, this);
    }
    

}
