package com.bridato.syncdrive.android.model.gui.description.dto;

import java.util.Date;
public class PictureDescriptionItem extends DescriptionItem {

    private int width;
    private int height;
    private Date dateTaken;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Date getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(Date dateTaken) {
        this.dateTaken = dateTaken;
    }
}
