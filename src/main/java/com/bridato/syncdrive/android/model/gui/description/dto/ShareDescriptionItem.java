package com.bridato.syncdrive.android.model.gui.description.dto;

import com.bridato.syncdrive.android.model.adapters.helpers.ShareViewHolder;
import com.bridato.syncdrive.android.model.adapters.helpers.ViewHolder;
import com.bridato.syncdrive.android.model.cs.dto.ResourceSummaryGroup;
import com.bridato.syncdrive.android.model.cs.dto.User;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.visitor.ShareVisitor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A share as the share lists show it: who shared it, when, whether it was viewed since it last
 * changed, and its resources summed up per kind.
 */
public class ShareDescriptionItem extends AbstractCursorDescriptionItem {
    private static final long serialVersionUID = 1L;

    private String shareType;
    private String name;
    private String direction;
    private User sharer;
    private boolean viewed;
    private int totalResourceCount;
    private List<ResourceSummaryGroup> resourceSummaryGroups = new ArrayList<ResourceSummaryGroup>();
    private List<User> members = new ArrayList<User>();

    @Override
    public void acceptVisitor(ShareVisitor visitor, ViewHolder holder) {
        visitor.bindShareItem(this, (ShareViewHolder) holder);
    }

    /** The share's id. */
    public String getShareUid() {
        return getContentToken();
    }

    /** "private" or "public". */
    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        setTitle(name);
    }

    /** "inbound" or "outbound". */
    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public User getSharer() {
        return sharer;
    }

    public void setSharer(User sharer) {
        this.sharer = sharer;
    }

    public List<User> getMembers() {
        return members;
    }

    /** True when the share was viewed after its last change. */
    public boolean isViewedSinceShareLastModified() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    public int getTotalResourceCount() {
        return totalResourceCount;
    }

    public void setTotalResourceCount(int totalResourceCount) {
        this.totalResourceCount = totalResourceCount;
    }

    public List<ResourceSummaryGroup> getResourceSummaryGroups() {
        return resourceSummaryGroups;
    }

    public int getResourceSummaryGroupCount() {
        return resourceSummaryGroups.size();
    }

    /** The creation date as the share card shows it. */
    public String getDisplayedCreationDate(Converter converter) {
        Date date = getCreationDate();
        return date == null ? "" : Converter.formatShortDate(date);
    }
}
