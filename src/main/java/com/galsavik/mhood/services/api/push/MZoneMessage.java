/*
 * Carries one mZone push message across processes as a Parcelable. writeToParcel and the private
 * constructor must list fields in exactly the same order, eleven strings, then three longs, then
 * five flags, because the parcel holds no field names. ParcelCreator builds instances through the
 * package-private constructor.
 */
package com.galsavik.mhood.services.api.push;

import android.os.Parcel;
import android.os.Parcelable;

public class MZoneMessage implements Parcelable {
	private String title;
	private String body;

	private String sender;
	private String zoneName;
	private String zoneId;
	private String link;
	private String icon;
	private String category;
	/**
	 * Final fields such as this one and timestamp are set only when the message is read from a
	 * parcel.
	 */
	private final String type;
	private String content;
	private String locale;

	private final long timestamp;
	private long expiryTime;
	private long receivedTime;

	private boolean read;
	private boolean dismissed;
	private boolean pinned;
	private boolean sticky;
	private boolean silent;

	/**
	 * Package-private entry point through which ParcelCreator builds instances from a parcel.
	 */
	MZoneMessage(Parcel parcel, byte marker) {
		this(parcel);
	}

	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(body);
		dest.writeString(sender);
		dest.writeString(zoneName);
		dest.writeString(zoneId);
		dest.writeString(link);
		dest.writeString(icon);
		dest.writeString(category);
		dest.writeString(type);
		dest.writeString(content);
		dest.writeString(locale);

		dest.writeLong(timestamp);
		dest.writeLong(expiryTime);
		dest.writeLong(receivedTime);

		// Flags are written as 1 or 0; the reader treats only 1 as true.
		if (read) {
			dest.writeInt(1);
		} else {
			dest.writeInt(0);
		}

		if (dismissed) {
			dest.writeInt(1);
		} else {
			dest.writeInt(0);
		}

		if (pinned) {
			dest.writeInt(1);
		} else {
			dest.writeInt(0);
		}

		if (sticky) {
			dest.writeInt(1);
		} else {
			dest.writeInt(0);
		}

		if (silent) {
			dest.writeInt(1);
		} else {
			dest.writeInt(0);
		}
	}

	public static final Parcelable.Creator<MZoneMessage> CREATOR = new ParcelCreator();

	private MZoneMessage(Parcel parcel) {
		title = parcel.readString();
		body = parcel.readString();
		sender = parcel.readString();
		zoneName = parcel.readString();
		zoneId = parcel.readString();
		link = parcel.readString();
		icon = parcel.readString();
		category = parcel.readString();
		type = parcel.readString();
		content = parcel.readString();
		locale = parcel.readString();

		timestamp = parcel.readLong();
		expiryTime = parcel.readLong();
		receivedTime = parcel.readLong();

		// Reads the five flags in the order they were written, so moving a flag in either method
		// shifts every later one.
		read = parcel.readInt() == 1;
		dismissed = parcel.readInt() == 1;
		pinned = parcel.readInt() == 1;
		sticky = parcel.readInt() == 1;
		silent = parcel.readInt() == 1;
	}

}
