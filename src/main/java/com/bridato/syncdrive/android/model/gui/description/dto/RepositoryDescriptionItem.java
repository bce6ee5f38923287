package com.bridato.syncdrive.android.model.gui.description.dto;

public class RepositoryDescriptionItem extends DescriptionItem {

    private String displayName;
    private long usedSpace;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getUsedSpace() {
        return usedSpace;
    }

    public void setUsedSpace(long usedSpace) {
        this.usedSpace = usedSpace;
    }
}
