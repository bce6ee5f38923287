/*
 * Holds the date, count and collection name for a collection's detail view, and hands itself to
 * the visitor's collection binder so the visitor receives this concrete type.
 */
package com.bridato.syncdrive.android.model.gui.description.dto.detail;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.visitor.DetailDescriptionVisitor;

import java.util.Date;

public class CollectionDetailDescriptionItem extends DetailDescriptionItem {
	
	private Date date;
	private int count;
	private String collectionName;
    public final void setDate(Date date)
    {
        this.date = date;
    }
    public final Date getDate()
    {
        return date == null ? null : date;
    }
    
    public final void setCount(int count)
    {
        this.count = count;
    }
    public final int getCount()
    {
        return count;
    }
    
	@Override
    public final void accept(ApiConfigManager apiConfigManager, DetailDescriptionVisitor detailDescriprionVisitor)
    {
    	// Double dispatch: the visitor gets the collection type, not the base type, so it can read
    	// the date and count through the getters above without a cast.
    	detailDescriprionVisitor.bindCollectionDetail(apiConfigManager, this);	
    }
    
    public final void setCollectionName(String name) {
    	this.collectionName = name;
    }
}
