/*
 * Parcelable notification model, plus a builder that feeds a NotificationCompat.Builder while
 * keeping its own copy of some values. JioNotification and the nested JioAction each write their
 * fields in a fixed order and rebuild them in that same order from a Parcel. The reader and writer
 * of each pair must therefore change together. Builder forwards most setters to the
 * support-library builder. For title, text, info, subtext, large icon, number, time, sound and
 * actions it also stores the value locally.
 */
package com.galsavik.mhood.services.api.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;

import com.galsavik.mhood.services.util.ParcelUtils;

public class JioNotification implements Parcelable {
	/**
	 * Always builds the base class; JioNotificationMZone declares its own CREATOR for its extra
	 * fields.
	 */
	public static final Parcelable.Creator<JioNotification> CREATOR = new Parcelable.Creator<JioNotification>() {
		final public JioNotification createFromParcel(Parcel in) {
			return new JioNotification(in);
		}
		final public JioNotification[] newArray(int size) {
			return new JioNotification[size];
		}
	};

	/**
	 * Notification action whose icon is held as a decoded Bitmap, so the icon image itself is
	 * written into the parcel.
	 */
	public static class JioAction implements Parcelable {
		public static final Parcelable.Creator<JioAction> CREATOR = new Parcelable.Creator<JioAction>() {
			final public JioAction createFromParcel(Parcel in) {
				return new JioAction(in);
			}
			final public JioAction[] newArray(int size) {
				return new JioAction[size];
			}
		};

		public Bitmap icon;
		public CharSequence title;
		public PendingIntent actionIntent;

		public JioAction(Bitmap icon, CharSequence title, PendingIntent intent) {
			this.icon = icon;
			this.title = title;
			this.actionIntent = intent;
		}

		/**
		 * Reads icon, title presence flag, title and intent in the order writeToParcel writes
		 * them; a flag of 0 leaves title null.
		 */
		public JioAction(Parcel parcel) { 

			this.icon = (Bitmap) ParcelUtils.readParcelable(parcel, getClass().getClassLoader());
			if (parcel.readInt() == 1) {
				this.title =  TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
			}

			this.actionIntent = (PendingIntent) ParcelUtils.readParcelable(parcel, getClass().getClassLoader());
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel out, int flags) {
			ParcelUtils.writeParcelable(out, this.icon, 0);

			// A 0 flag stands for a null title, and no text follows it; a 1 is followed by the
			// title text.
			if (title == null) {
				out.writeInt(0);
			} else {
				out.writeInt(1);

				TextUtils.writeToParcel(title, out, 0);
			}
			ParcelUtils.writeParcelable(out, this.actionIntent, 0);
		}
	}

	/**
	 * Id and type start at -1, which writeToParcel treats as unset through its asserts.
	 */
	private long notificationId = -1;
	private int notificationType = -1;

	private int defaults = 0;
	private int ledOnTime = -1;
	private int ledOffTime = -1;
	protected long when = -1;
	protected int number = -1;
	private Bitmap largeIcon;
	private String text;
	private String title;
	private String subText;
	protected PendingIntent contentIntent;
	protected RemoteViews contentView;
	protected Notification notification;
	protected JioNotification.JioAction[] actions;

	protected JioNotification() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads id, type, when, title, text, subtext, large icon, notification, content view,
	 * defaults, both LED times, actions and content intent, exactly as writeToParcel writes them.
	 * JioNotificationMZone reads its own fields right after these, so changing this layout shifts
	 * the subclass too.
	 */
	protected JioNotification(Parcel parcel) {
		this.notificationId = parcel.readLong();
		this.notificationType = parcel.readInt();
		this.when = parcel.readLong();
		this.title = ParcelUtils.readString(parcel);
		this.text = ParcelUtils.readString(parcel);
		this.subText = ParcelUtils.readString(parcel);

		this.largeIcon = (Bitmap) ParcelUtils.readParcelable(parcel, getClass().getClassLoader());

		this.notification = (Notification) ParcelUtils.readParcelable(parcel, getClass().getClassLoader());
		this.contentView = (RemoteViews) ParcelUtils.readParcelable(parcel, getClass().getClassLoader());

		this.defaults = parcel.readInt();
		this.ledOnTime = parcel.readInt();
		this.ledOffTime = parcel.readInt();
		// Pairs with writeTypedArray in writeToParcel and rebuilds each element through
		// JioAction.CREATOR.
		this.actions = ParcelUtils.readTypedArray(parcel, JioNotification.JioAction.CREATOR);
		this.contentIntent = (PendingIntent) ParcelUtils.readParcelable(parcel, getClass().getClassLoader());
	}

	public void writeToParcel(Parcel out, int flags) {
		// assert is checked only when assertions are enabled; otherwise a -1 id or type is written
		// and read back unchanged.
		assert this.notificationId != -1;
		out.writeLong(this.notificationId);
		assert this.notificationType != -1;
		out.writeInt(this.notificationType);
		out.writeLong(this.when);
		ParcelUtils.writeString(out, this.title);
		ParcelUtils.writeString(out, this.text);
		ParcelUtils.writeString(out, this.subText);
		ParcelUtils.writeParcelable(out, this.largeIcon, 0);

		ParcelUtils.writeParcelable(out, this.notification, 0);
		ParcelUtils.writeParcelable(out, this.contentView, 0);
		out.writeInt(this.defaults);
		out.writeInt(this.ledOnTime);
		out.writeInt(this.ledOffTime);
		ParcelUtils.writeTypedArray(out, this.actions, 0);
		ParcelUtils.writeParcelable(out, this.contentIntent, 0);
	}

	/**
	 * Builder records several values in its own fields alongside the parent's state. The
	 * constructor gives the parent a null context and leaves context unassigned, so context must
	 * be set before addAction runs.
	 */
	public static class Builder extends NotificationCompat.Builder {

		protected Context context;
		private Bitmap largeIcon;
		private CharSequence contentTitle;
		private CharSequence contentInfo;
		private CharSequence contentText;
		private CharSequence subText;
		private int audioStreamType;
		private Uri sound;
		private int number;
		private long when;
		/**
		 * Actions in call order, each icon already decoded to a Bitmap.
		 */
		private List<JioNotification.JioAction> actions = new ArrayList<JioNotification.JioAction>();

		/**
		 * Decodes the icon resource through context, which therefore must be non-null. Each call
		 * appends, so adding the same action twice gives two entries.
		 */
		public NotificationCompat.Builder addAction(int icon, CharSequence title, PendingIntent intent) {
			super.addAction(icon, title, intent);
			Bitmap iconBitmap = BitmapFactory.decodeResource(this.context.getResources(), icon);

			JioNotification.JioAction action = new JioNotification.JioAction(iconBitmap, title, intent);
			this.actions.add(action);
			return this;
		}

		public NotificationCompat.Builder setAutoCancel(boolean autoCancel) {
			super.setAutoCancel(autoCancel);
			return this;
		}

		public NotificationCompat.Builder setContent(RemoteViews views) {
			super.setContent(views);
			return this;
		}

		public NotificationCompat.Builder setContentInfo(CharSequence info) {
			super.setContentInfo(info);
			this.contentInfo = info;
			return this;
		}

		public NotificationCompat.Builder setContentIntent(PendingIntent intent) {
			super.setContentIntent(intent);
			return this;
		}

		public NotificationCompat.Builder setContentText(CharSequence text) {
			super.setContentText(text);
			this.contentText = text;
			return this;
		}

		public NotificationCompat.Builder setContentTitle(CharSequence title) {
			super.setContentTitle(title);
			this.contentTitle = title;
			return this;
		}

		public NotificationCompat.Builder setDefaults(int defaults) {
			super.setDefaults(defaults);
			return this;
		}

		public NotificationCompat.Builder setDeleteIntent(PendingIntent intent) {
			super.setDeleteIntent(intent);
			return this;
		}

		public NotificationCompat.Builder setFullScreenIntent(PendingIntent intent, boolean highPriority) {
			super.setFullScreenIntent(intent, highPriority);
			return this;
		}

		public NotificationCompat.Builder setLargeIcon(Bitmap icon) {
			super.setLargeIcon(icon);
			this.largeIcon = icon;
			return this;
		}

		public NotificationCompat.Builder setLights(int argb, int onMs, int offMs) {
			super.setLights(argb, onMs, offMs);
			return this;
		}

		public NotificationCompat.Builder setNumber(int number) {
			super.setNumber(number);
			this.number = number;
			return this;
		}

		public NotificationCompat.Builder setOngoing(boolean ongoing) {
			super.setOngoing(ongoing);
			return this;
		}

		public NotificationCompat.Builder setOnlyAlertOnce(boolean onlyAlertOnce) {
			super.setOnlyAlertOnce(onlyAlertOnce);
			return this;
		}

		public NotificationCompat.Builder setPriority(int priority) {
			super.setPriority(priority);
			return this;
		}

		public NotificationCompat.Builder setProgress(int max, int progress, boolean indeterminate) {
			super.setProgress(max, progress, indeterminate);
			return this;
		}

		public NotificationCompat.Builder setSmallIcon(int icon) {
			super.setSmallIcon(icon);
			return this;
		}

		public NotificationCompat.Builder setSmallIcon(int icon, int level) {
			return this;
		}

		public NotificationCompat.Builder setSound(Uri sound) {
			super.setSound(sound);
			this.sound = sound;
			// -1 records that no stream type was given; the two-argument overload stores the
			// caller's streamType instead.
			this.audioStreamType = -1;
			return this;
		}

		public NotificationCompat.Builder setSound(Uri sound, int streamType) {
			super.setSound(sound, streamType);
			this.sound = sound;
			this.audioStreamType = streamType;
			return this;
		}

		public NotificationCompat.Builder setStyle(NotificationCompat.Style style) {
			super.setStyle(style);
			return this;
		}

		public NotificationCompat.Builder setSubText(CharSequence text) {
			super.setSubText(text);
			this.subText = text;
			return this;
		}

		public NotificationCompat.Builder setTicker(CharSequence tickerText) {
			super.setTicker(tickerText);
			return this;
		}

		public NotificationCompat.Builder setTicker(CharSequence tickerText, RemoteViews views) {
			super.setTicker(tickerText,views);
			return this;
		}

		public NotificationCompat.Builder setUsesChronometer(boolean b) {
			super.setUsesChronometer(b);
			return this;
		}

		public NotificationCompat.Builder setVibrate(long[] pattern) {
			super.setVibrate(pattern);
			return this;
		}

		public NotificationCompat.Builder setWhen(long when) {
			super.setWhen(when);
			this.when = when;
			return this;
		}

		/**
		 * Protected, so only subclasses and classes in this package can create a builder.
		 */
		protected Builder() {
			super(null);
		}
	}
}
