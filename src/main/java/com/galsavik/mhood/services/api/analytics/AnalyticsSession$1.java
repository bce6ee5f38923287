/*
 * Parcelable creator for AnalyticsSession: it rebuilds a session from a Parcel through the
 * package-private constructor and allocates typed arrays of the requested size.
 */
package com.galsavik.mhood.services.api.analytics;

import android.os.Parcel;
import android.os.Parcelable;

final class AnalyticsSession$1 implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new AnalyticsSession(in, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AnalyticsSession[size];
    }
}
