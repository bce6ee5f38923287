package com.bridato.syncdrive.android.model.gui.description.dto;

import com.bridato.syncdrive.android.model.adapters.helpers.ResourceViewHolder;
import com.bridato.syncdrive.android.model.adapters.helpers.ViewHolder;
import com.bridato.syncdrive.android.model.cs.dto.Link;
import com.bridato.syncdrive.android.model.visitor.ShareVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * A resource of a share: a file, song, picture, contact card or playlist that the share holds.
 */
public class ShareResourceDescriptionItem extends AbstractCursorDescriptionItem {
    private static final long serialVersionUID = 1L;

    private String uid;
    private String name;
    private String type;
    private String subType;
    private String category;
    private String location;
    private int count;
    private List<Link> links = new ArrayList<Link>();

    @Override
    public void acceptVisitor(ShareVisitor visitor, ViewHolder holder) {
        visitor.bindResourceItem(this, (ResourceViewHolder) holder);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        setFileName(name);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /** For a playlist or group resource, how many items it holds. */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Link> getLinks() {
        return links;
    }

    public void setLinks(List<Link> links) {
        this.links = links;
    }
}
