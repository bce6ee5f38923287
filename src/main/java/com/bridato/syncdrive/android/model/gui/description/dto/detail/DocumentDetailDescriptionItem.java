/*
 * Detail item for a document: beyond the inherited label and description item it stores only a
 * date, and it hands itself to the visitor's document binder.
 */
package com.bridato.syncdrive.android.model.gui.description.dto.detail;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.visitor.DetailDescriptionVisitor;

import java.util.Date;

public class DocumentDetailDescriptionItem extends DetailDescriptionItem {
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
    	// The ApiConfigManager is passed through unchanged for the binder to use.
    	detailDescriprionVisitor.bindDocumentDetail(apiConfigManager, this);
    }
}
