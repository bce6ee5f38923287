/*
 * Parcelable creator for JioStackTraceElement that rebuilds elements from a Parcel through the
 * package-private constructor and allocates arrays of the requested size.
 */
package com.galsavik.mhood.services.api.analytics;

import android.os.Parcel;
import android.os.Parcelable;

final class JioStackTraceElement$1 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new JioStackTraceElement(in, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new JioStackTraceElement[size];
    }
}
