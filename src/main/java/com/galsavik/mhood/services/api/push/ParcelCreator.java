/*
 * Rebuilds MZoneMessage objects from parcels and supplies typed arrays for the Parcelable
 * machinery.
 */
package com.galsavik.mhood.services.api.push;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new MZoneMessage(parcel, (byte) 0);
	}

	@Override
	public final Object[] newArray(int size) {
		// Array elements start null.
		return new MZoneMessage[size];
	}
}
