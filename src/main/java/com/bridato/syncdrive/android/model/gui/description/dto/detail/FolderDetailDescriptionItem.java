/*
 * Detail item for a folder that keeps a date and an item count, and is bound by the visitor's
 * folder binder.
 */
package com.bridato.syncdrive.android.model.gui.description.dto.detail;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.visitor.DetailDescriptionVisitor;

import java.util.Date;

public class FolderDetailDescriptionItem extends DetailDescriptionItem
{
    private Date date;
    /**
     * Starts at zero, so a folder whose count was never set reports 0.
     */
    private int count = 0;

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
        // The binder reads the date and count through this class's getters.
        detailDescriprionVisitor.bindFolderDetail(apiConfigManager, this);
    }
    
    public final int getCount()
    {
        return count;
    }

    public final void setCount(int count)
    {
        this.count = count;
    }
}
