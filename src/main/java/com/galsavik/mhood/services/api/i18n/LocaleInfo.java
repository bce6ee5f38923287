package com.galsavik.mhood.services.api.i18n;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * The companion's current locale and the font files to use with it. A path that is empty or null
 * leaves the platform typeface of that family.
 */
public class LocaleInfo implements Parcelable {
    public static final Parcelable.Creator<LocaleInfo> CREATOR = new Parcelable.Creator<LocaleInfo>() {
        public final LocaleInfo createFromParcel(Parcel in) {
            return new LocaleInfo(in);
        }

        public final LocaleInfo[] newArray(int size) {
            return new LocaleInfo[size];
        }
    };
    Locale locale;
    String defaultPath;
    String monospacePath;
    String sansSerifPath;
    String serifPath;

    /**
     * Reads language, country and variant, then the four font paths, in the order writeToParcel
     * writes them.
     */
    private LocaleInfo(Parcel in) {
        this.locale = new Locale(in.readString(), in.readString(), in.readString());
        this.defaultPath = in.readString();
        this.monospacePath = in.readString();
        this.sansSerifPath = in.readString();
        this.serifPath = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.locale.getLanguage());
        dest.writeString(this.locale.getCountry());
        dest.writeString(this.locale.getVariant());
        dest.writeString(this.defaultPath);
        dest.writeString(this.monospacePath);
        dest.writeString(this.sansSerifPath);
        dest.writeString(this.serifPath);
    }
}
