/*
 * Turns share content into localized labels that carry a count. getGroupDescription asks the
 * injected CsDtoBuilder which kind of resource group it has, then formats that kind's string
 * resource with the group's count. getItemDescription formats one fixed resource with an item's
 * total resource count. Both methods rely on the Context and builder supplied at construction.
 */
package com.bridato.syncdrive.android.ui.util;

import android.content.Context;

import com.bridato.syncdrive.android.model.cs.dto.CsDtoBuilder;
import com.bridato.syncdrive.android.model.cs.dto.ResourceGroup;
import com.bridato.syncdrive.android.model.gui.description.dto.ShareDescriptionItem;
import com.bridato.syncdrive.android.ui.R;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ShareStringsHelper
{
    private Context context;
    
    private CsDtoBuilder dtoBuilder;
    
    @Inject
    public ShareStringsHelper(Context context, CsDtoBuilder dtoBuilder)
    {
        this.context = context;
        this.dtoBuilder = dtoBuilder;
    }

    /**
     * Returns null rather than a String object, so callers must handle a null result.
     */
    public static String getEmptyString()
    {
        return null;
    }
    
    public static String getBlankString()
    {
        return null;
    }

    /**
     * The type checks run in a fixed order and the first match picks the format string, so a group
     * that satisfies more than one check gets the earlier label. The count is the only format
     * argument. A null group, or one that matches none of the ten checks, yields an empty string,
     * not null.
     */
    public final String getGroupDescription(ResourceGroup group)
    {
        if (group != null)
        {
            if (dtoBuilder.isPicturesGroup(group))
            {
                return context.getString(R.string.qR, group.getCount());
            }
            
            if (dtoBuilder.isVideosGroup(group))
            {
                return context.getString(R.string.qV, group.getCount());
            }
            
            if (dtoBuilder.isSongsGroup(group))
            {
                return context.getString(R.string.qZ, group.getCount());
            }
            
            if (dtoBuilder.isDocumentsGroup(group))
            {
                return context.getString(R.string.rb, group.getCount());
            }
            
            if (dtoBuilder.isPlaylistsGroup(group))
            {
                return context.getString(R.string.qW, group.getCount());
            }
            
            if (dtoBuilder.isAlbumsGroup(group))
            {
                return context.getString(R.string.qS, group.getCount());
            }
            
            if (dtoBuilder.isFoldersGroup(group))
            {
                return context.getString(R.string.qU, group.getCount());
            }
            
            if (dtoBuilder.isFilesGroup(group))
            {
                return context.getString(R.string.qY, group.getCount());
            }
            
            if (dtoBuilder.isContactsGroup(group))
            {
                return context.getString(R.string.ra, group.getCount());
            }
            
            if (dtoBuilder.isMixedGroup(group))
            {
                return context.getString(R.string.qX, group.getCount());
            }
        }
        
        return "";
    }
    
    /**
     * The item must be non-null, because unlike getGroupDescription there is no null check here.
     */
    public final String getItemDescription(ShareDescriptionItem item)
    {
        return context.getString(R.string.qT, item.getTotalResourceCount());
    }
    
}
