package com.bridato.syncdrive.android.model.gui.description.dto;

public class FolderDescriptionItem extends DescriptionItem {

    private int mode;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
