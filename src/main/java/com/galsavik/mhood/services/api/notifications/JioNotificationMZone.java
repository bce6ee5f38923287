/*
 * Notification subtype carrying a zone's name, image, description, URL, status, id and enabled
 * flag. Its parcel form is the full JioNotification layout followed by the zone fields, so these
 * are read correctly only while the parent's read and write orders match. Equality and hashing
 * depend on zoneId alone.
 */
package com.galsavik.mhood.services.api.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.galsavik.mhood.services.util.ParcelUtils;

public class JioNotificationMZone extends JioNotification {

	private String zoneName;
	private String zoneImage;
	private String zoneDescription;
	private String zoneUrl;
	private String zoneStatus;
	private long zoneId;
	private boolean enabled;
	
    /**
     * Its own CREATOR makes unparcelling through this class read the zone fields; the inherited
     * one would build a plain JioNotification.
     */
    public static final Parcelable.Creator<JioNotificationMZone> CREATOR = new Parcelable.Creator<JioNotificationMZone>() {
        final public JioNotificationMZone createFromParcel(Parcel in) {
            return new JioNotificationMZone(in);
        }
        final public JioNotificationMZone[] newArray(int size) {
            return new JioNotificationMZone[size];
        }
    };
	
	private JioNotificationMZone(){}
	
	private JioNotificationMZone(Parcel parcel){
		super(parcel);
		
		// Read order is name, description, URL, status, image; this differs from the field
		// declaration order but matches writeToParcel.
		zoneName = ParcelUtils.readString(parcel);
		zoneDescription = ParcelUtils.readString(parcel);
		zoneUrl = ParcelUtils.readString(parcel);
		zoneStatus = ParcelUtils.readString(parcel);
		zoneImage = ParcelUtils.readString(parcel);
		
		zoneId = parcel.readLong();
		// enabled travels as an int, 1 for true and 0 for false; any other value reads back as
		// false.
		enabled = parcel.readInt()==1;
	}
	
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		
		ParcelUtils.writeString(out, this.zoneName);
		ParcelUtils.writeString(out, this.zoneDescription);
		ParcelUtils.writeString(out, this.zoneUrl);
		ParcelUtils.writeString(out, this.zoneStatus);
		ParcelUtils.writeString(out, this.zoneImage);
		
		out.writeLong(this.zoneId);
		out.writeInt(this.enabled?1:0);
	}
	
	@Override
	public boolean equals(Object aThat) {
		if (!(aThat instanceof JioNotificationMZone)) {
			return false;
		}
		JioNotificationMZone that = (JioNotificationMZone) aThat;
		// Only zoneId is compared, so two notifications for zone 7 with different names are equal;
		// null fails the instanceof check and yields false.
		return this.zoneId == that.zoneId;
	}

	@Override
	public int hashCode() {
		// The cast keeps the low 32 bits, e.g. zoneId 4294967297 hashes to 1 like zoneId 1, though
		// the two are not equal.
		return (int)zoneId;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static class Builder extends JioNotification.Builder
	{
		
	}
}
