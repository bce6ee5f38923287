/*
 * Parcelable analytics session made of an active flag and a list of AnalyticsCommand objects.
 * writeToParcel stores the flag as one byte followed by the list, and the Parcel constructor reads
 * them back in that order.
 */
package com.galsavik.mhood.services.api.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import com.galsavik.mhood.services.api.analytics.commands.AnalyticsCommand;

import java.util.List;
import java.util.Vector;

public class AnalyticsSession implements Parcelable {
	
	private boolean active;
	private List<AnalyticsCommand> commands = new Vector<AnalyticsCommand>();
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeByte((byte) (active ? 1 : 0));
		out.writeList(commands);
	}
	
	public static final Parcelable.Creator<AnalyticsSession> CREATOR = new AnalyticsSession$1();

	AnalyticsSession(Parcel in, byte dummy) {
		this(in);
	}

	private AnalyticsSession(Parcel in) {
		active = in.readByte() != 0;
		// readList appends to the empty Vector already created by the field initializer, using
		// this class's loader to resolve the command classes.
		in.readList(commands, AnalyticsSession.class.getClassLoader());
	}
}
