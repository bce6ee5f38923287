package com.galsavik.mhood.services.api.accounts.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries one contact field of any kind across the binder: the field is written with its class
 * name, so the receiver rebuilds the right subclass.
 */
public class JioContactFieldParcelableWrapper implements Parcelable {
    public static final Parcelable.Creator<JioContactFieldParcelableWrapper> CREATOR = new Parcelable.Creator<JioContactFieldParcelableWrapper>() {
        public final JioContactFieldParcelableWrapper createFromParcel(Parcel in) {
            return new JioContactFieldParcelableWrapper((JioContactField) in.readParcelable(JioContactField.class.getClassLoader()));
        }

        public final JioContactFieldParcelableWrapper[] newArray(int size) {
            return new JioContactFieldParcelableWrapper[size];
        }
    };
    private final JioContactField field;

    public JioContactFieldParcelableWrapper(JioContactField field) {
        this.field = field;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.field, flags);
    }
}
