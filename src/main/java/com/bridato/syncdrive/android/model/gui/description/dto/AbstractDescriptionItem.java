package com.bridato.syncdrive.android.model.gui.description.dto;

import java.io.Serializable;

/**
 * Base of every item that a list shows: a file, a folder, a collection, a share or a resource.
 */
public abstract class AbstractDescriptionItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The item's path in its repository, "repo:/path", by which it is addressed alone. */
    public abstract String getSingleDescriptionItemRepoPath();
}
