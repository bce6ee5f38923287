package com.galsavik.mhood.services.api.push;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Push message that carries a new panel configuration, as the companion sent it.
 */
public class PanelConfigurationMessage implements Parcelable {
	public static final Parcelable.Creator<PanelConfigurationMessage> CREATOR = new Parcelable.Creator<PanelConfigurationMessage>() {
		public final PanelConfigurationMessage createFromParcel(Parcel parcel) {
			return new PanelConfigurationMessage(parcel);
		}

		public final PanelConfigurationMessage[] newArray(int size) {
			return new PanelConfigurationMessage[size];
		}
	};
	private final String panelId;
	private final String configuration;

	private PanelConfigurationMessage(Parcel parcel) {
		panelId = parcel.readString();
		configuration = parcel.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(panelId);
		dest.writeString(configuration);
	}
}
