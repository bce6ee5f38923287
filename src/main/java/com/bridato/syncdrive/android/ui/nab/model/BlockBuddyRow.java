package com.bridato.syncdrive.android.ui.nab.model;

import android.net.Uri;

/** A buddy in the block list of the profile settings: its cloud contact id, name and photo. */
public class BlockBuddyRow {
    private String buddycontactId;
    private String buddyName;
    private Uri buddyPhotoURI;

    public String getBuddycontactId() {
        return buddycontactId;
    }

    public void setBuddycontactId(String buddycontactId) {
        this.buddycontactId = buddycontactId;
    }

    public String getBuddyName() {
        return buddyName;
    }

    public void setBuddyName(String buddyName) {
        this.buddyName = buddyName;
    }

    public Uri getBuddyPhotoURI() {
        return buddyPhotoURI;
    }

    public void setBuddyPhotoURI(Uri buddyPhotoURI) {
        this.buddyPhotoURI = buddyPhotoURI;
    }
}
