package com.bridato.syncdrive.android.ui.nab.model;

/** A page of a tutorial: its title, its image resource and whether it shows several images. */
public class TutorItem {
    public final String title;
    public final int imageResId;
    public final boolean multiImages;

    public TutorItem(String title, int imageResId, boolean multiImages) {
        this.title = title;
        this.imageResId = imageResId;
        this.multiImages = multiImages;
    }
}
