package com.bridato.syncdrive.android.model.gui.description.dto;

public class MovieDescriptionItem extends DescriptionItem {

    private String lenghtTime;
    private int width;
    private int height;

    public String getLenghtTime() {
        return lenghtTime;
    }

    public void setLenghtTime(String lenghtTime) {
        this.lenghtTime = lenghtTime;
    }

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
}
