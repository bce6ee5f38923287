package com.galsavik.mhood.services.api.push;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Push message that carries the status of a panel, as the companion sent it.
 */
public class PanelStatusMessage implements Parcelable {
	public static final Parcelable.Creator<PanelStatusMessage> CREATOR = new Parcelable.Creator<PanelStatusMessage>() {
		public final PanelStatusMessage createFromParcel(Parcel parcel) {
			return new PanelStatusMessage(parcel);
		}

		public final PanelStatusMessage[] newArray(int size) {
			return new PanelStatusMessage[size];
		}
	};
	private final String panelId;
	private final String status;

	private PanelStatusMessage(Parcel parcel) {
		panelId = parcel.readString();
		status = parcel.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(panelId);
		dest.writeString(status);
	}
}
