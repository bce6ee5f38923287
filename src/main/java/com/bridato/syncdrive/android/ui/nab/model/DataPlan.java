package com.bridato.syncdrive.android.ui.nab.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bridato.syncdrive.android.ui.nab.util.UnitValuePair;

/** A storage plan offered on the quota screen: feature code, name, price, size in bytes. */
public class DataPlan implements Parcelable {
    public String id;
    public String name;
    public String price;
    public long size;
    public boolean selected;
    public boolean current;
    public String chargeFrequency;

    public DataPlan(String id, String name, String price, long size, boolean selected, boolean current,
            String chargeFrequency) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.size = size;
        this.selected = selected;
        this.current = current;
        this.chargeFrequency = chargeFrequency;
    }

    /** The plan's size for display, in whole units, e.g. "25 GB". */
    public String getQuotaString() {
        UnitValuePair pair = UnitValuePair.truncateSize(size);
        pair.setForceNoDecimals(true);
        return pair.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(price);
        dest.writeLong(size);
        dest.writeInt(selected ? 1 : 0);
        dest.writeInt(current ? 1 : 0);
        dest.writeString(chargeFrequency);
    }

    public static final Parcelable.Creator<DataPlan> CREATOR = new Parcelable.Creator<DataPlan>() {
        @Override
        public DataPlan createFromParcel(Parcel in) {
            return new DataPlan(in.readString(), in.readString(), in.readString(), in.readLong(),
                    in.readInt() == 1, in.readInt() == 1, in.readString());
        }

        @Override
        public DataPlan[] newArray(int size) {
            return new DataPlan[size];
        }
    };
}
