package com.bridato.syncdrive.android.ui.nab.util;

import android.os.Parcel;
import android.os.Parcelable;

/** Carries a NAB result (a map or list of plain values) in an intent extra. */
public class NabParcellable implements Parcelable {

    private Object data;

    public NabParcellable() {
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(data);
    }

    public static final Parcelable.Creator<NabParcellable> CREATOR = new Parcelable.Creator<NabParcellable>() {
        @Override
        public NabParcellable createFromParcel(Parcel in) {
            NabParcellable parcellable = new NabParcellable();
            parcellable.data = in.readValue(NabParcellable.class.getClassLoader());
            return parcellable;
        }

        @Override
        public NabParcellable[] newArray(int size) {
            return new NabParcellable[size];
        }
    };
}
