package com.bridato.syncdrive.android.model.cs.dto;

import com.bridato.syncdrive.android.model.gui.description.dto.ShareResourceDescriptionItem;

import java.io.Serializable;

/**
 * The resources of one kind in a share: their category, how many, and one of them as a sample.
 */
public class ResourceGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String category;
    private int count;
    private ShareResourceDescriptionItem sample;

    public ResourceGroup(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public int getCount() {
        return count;
    }

    public ShareResourceDescriptionItem getSample() {
        return sample;
    }

    /** Counts the resource in; the first one becomes the sample. */
    public void add(ShareResourceDescriptionItem resource) {
        if (sample == null) {
            sample = resource;
        }
        count++;
    }
}
