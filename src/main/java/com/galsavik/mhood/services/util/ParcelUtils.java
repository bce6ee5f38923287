package com.galsavik.mhood.services.util;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelUtils {
    public static void writeString(Parcel parcel, String value) {
        // The int marker, 0 for null and 1 for present, must be read first by readString.
        parcel.writeInt(value == null ? 0 : 1);
        if (value != null) {
            parcel.writeString(value);
        }
    }

    public static String readString(Parcel parcel) {
        if ((parcel.readInt() == 1 ? 1 : 0) != 0) {
            return parcel.readString();
        }
        return null;
    }

    public static void writeParcelable(Parcel parcel, Parcelable value, int flags) {
        // Written with flags 0 regardless of the flags argument. The reader must call
        // readParcelable with a class loader that can resolve the type.
        parcel.writeInt(value == null ? 0 : 1);
        if (value != null) {
            parcel.writeParcelable(value, 0);
        }
    }

    public static Parcelable readParcelable(Parcel parcel, ClassLoader cl) {
        if ((parcel.readInt() == 1 ? 1 : 0) != 0) {
            return parcel.readParcelable(cl);
        }
        return null;
    }

    public static <T extends Parcelable> void writeTypedArray(Parcel parcel, T[] value, int flags) {
        // The leading length, or -1 for null, lets readTypedArray size the array before reading
        // the items.
        parcel.writeInt(value == null ? -1 : value.length);
        if (value != null) {
            parcel.writeTypedArray(value, 0);
        }
    }

    public static <T> T[] readTypedArray(Parcel in, Parcelable.Creator<T> c) {
        int len = in.readInt();
        // -1 marks a null array; an empty array still carries its own length
        if (len < 0) {
            return null;
        }
        T[] result = c.newArray(len);
        in.readTypedArray(result, c);
        return result;
    }
}
