package com.bridato.syncdrive.android.model.gui.description.dto;

public class IconItem {

    private String key;
    private String value;
    private int iconResId;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public int getIconResId() {
        return iconResId;
    }

    public IconItem(String key, String value, int iconResId) {
        this.key = key;
        this.value = value;
        this.iconResId = iconResId;
    }
}
