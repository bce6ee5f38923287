package com.galsavik.mhood.services.api.accounts.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Common part of a contact field: whether it is visible, public and the primary one of its kind.
 * Subclasses parcel this part first, then their own fields.
 */
public abstract class JioContactField implements Parcelable {
    private boolean isVisible;
    private boolean isPublic;
    private boolean isPrimary;

    protected JioContactField() {
    }

    protected JioContactField(boolean isVisible, boolean isPublic, boolean isPrimary) {
        this.isVisible = isVisible;
        this.isPublic = isPublic;
        this.isPrimary = isPrimary;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.isVisible ? 1 : 0));
        dest.writeByte((byte) (this.isPublic ? 1 : 0));
        dest.writeByte((byte) (this.isPrimary ? 1 : 0));
    }

    protected void readFromParcel(Parcel in) {
        this.isVisible = in.readByte() != 0;
        this.isPublic = in.readByte() != 0;
        this.isPrimary = in.readByte() != 0;
    }
}
