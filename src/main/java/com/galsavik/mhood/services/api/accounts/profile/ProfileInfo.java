/*
 * Holds a profile record (title, subtitle, description, phone, email and address arrays, image
 * URL, website and country), each paired with a visibility flag, and flattens it to an Android
 * Parcel so it can cross a binder boundary. writeToParcel emits the fields in a fixed order, and
 * the private Parcel constructor reads them back in that same order. The public CREATOR, through
 * the package-private constructor with a byte argument, is the way instances are rebuilt from a
 * Parcel. Both constructors that do not read a Parcel leave every visibility flag true.
 */
package com.galsavik.mhood.services.api.accounts.profile;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfileInfo implements Parcelable {
    private String  title, description;
    /**
     * The three arrays start as one-element arrays holding null rather than as null, so until they
     * are replaced writeStringArray sends each of them with a length of 1.
     */
    private String[] phones = {null}, emails = {null}, addresses = {null};
    private String imageUrl, website, subtitle, country;
    private boolean  titleVisible, subtitleVisible, descriptionVisible,
            phonesVisible, emailsVisible, addressesVisible, imageUrlVisible, websiteVisible, countryVisible;

    private ProfileInfo(boolean titleVisible, boolean subtitleVisible, boolean descriptionVisible,
                        boolean phonesVisible, boolean emailsVisible, boolean addressesVisible, boolean imageUrlVisible,
                        boolean websiteVisible, boolean countryVisible)
    {
       this.titleVisible = true;
        this.subtitleVisible = true;
        this.descriptionVisible = true;
        this.phonesVisible = true;
        this.emailsVisible = true;
        this.addressesVisible = true;
        this.imageUrlVisible = true;
        this.websiteVisible = true;
        this.countryVisible = true;
    }

    protected ProfileInfo() {

        this(true, true, true, true,
                true, true, true, true, true);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each value is followed by its visibility flag. The Parcel constructor must read in
        // exactly this sequence, or every later field is read from the wrong position.
        out.writeString(this.title);
        // writeValue stores the boolean with its own type tag, so the reader gets it back through
        // readValue and a Boolean cast rather than readInt.
        out.writeValue(this.titleVisible);
        out.writeString(this.subtitle);
        out.writeValue(this.subtitleVisible);
        out.writeString(this.description);
        out.writeValue(this.descriptionVisible);
        out.writeStringArray(this.phones);
        out.writeValue(this.phonesVisible);
        out.writeStringArray(this.emails);
        out.writeValue(this.emailsVisible);
        out.writeStringArray(this.addresses);
        out.writeValue(this.addressesVisible);
        out.writeString(this.imageUrl);
        out.writeValue(this.imageUrlVisible);
        out.writeString(this.website);
        out.writeValue(this.websiteVisible);
        out.writeString(this.country);
        out.writeValue(this.countryVisible);
    }

    public static final Creator<ProfileInfo> CREATOR = new ProfileInfo$1();

    /**
     * The byte argument only gives the creator a distinct package-private signature through which
     * it reaches the private Parcel constructor.
     */
    ProfileInfo(Parcel in, byte dummy) {
        this(in);
    }

    private ProfileInfo(Parcel in) {
        this.title = in.readString();
        // The cast unboxes the value written by writeValue; a stream holding anything other than a
        // Boolean at this position fails with ClassCastException.
        this.titleVisible = (Boolean)in.readValue(null);
        this.subtitle = in.readString();
        this.subtitleVisible = (Boolean)in.readValue(null);
        this.description = in.readString();
        this.descriptionVisible = (Boolean)in.readValue(null);
        this.phones = in.createStringArray();
        this.phonesVisible = (Boolean)in.readValue(null);
        this.emails = in.createStringArray();
        this.emailsVisible = (Boolean)in.readValue(null);
        this.addresses = in.createStringArray();
        this.addressesVisible = (Boolean)in.readValue(null);
        this.imageUrl = in.readString();
        this.imageUrlVisible = (Boolean)in.readValue(null);
        this.website = in.readString();
        this.websiteVisible = (Boolean)in.readValue(null);
        this.country = in.readString();
        this.countryVisible = (Boolean)in.readValue(null);
    }
}
