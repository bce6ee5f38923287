/*
 * Parcelable postal address that extends JioContactField and gives each of its five parts a
 * visibility flag. The superclass's parcel data comes first in both writeToParcel and
 * readFromParcel, followed by street, city, region, postal code and country, each with a byte
 * flag. JioAddressCreator rebuilds instances through the package-private Parcel constructor.
 */
package com.galsavik.mhood.services.api.accounts.account;

import android.os.Parcel;
import android.os.Parcelable;

public class JioAddress extends JioContactField implements Parcelable {
    public static final Parcelable.Creator<JioAddress> CREATOR = new JioAddressCreator();
    private boolean cityVisible;
    private String city;
    private String country;
    private boolean countryVisible;
    private String postalCode;
    private boolean postalCodeVisible;
    private String region;
    private boolean regionVisible;
    private boolean streetVisible;
    private String street;

    /**
     * Package-private route for JioAddressCreator into the private Parcel constructor; the byte is
     * only an overload tag.
     */
    JioAddress(Parcel parcel, byte b) {
        this(parcel);
    }

    private JioAddress(Parcel in) {
        // Fills every field, including the superclass's, from the Parcel instead of taking
        // constructor defaults.
        readFromParcel(in);
    }

    protected JioAddress() {
        this(true, true, true, true, true, true, true, true);
    }

    /**
     * Passes true three times to the JioContactField constructor and sets all five address flags
     * to true. The boolean parameters are not read.
     */
    private JioAddress(boolean streetVisible, boolean cityVisible, boolean regionVisible, boolean postalCodeVisible, boolean countryVisible, boolean isVisible, boolean isPublic, boolean isPrimary) {
        super(true, true, true);
        this.streetVisible = true;
        this.cityVisible = true;
        this.regionVisible = true;
        this.postalCodeVisible = true;
        this.countryVisible = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data is written first, because readFromParcel reads it first as well.
        super.writeToParcel(dest, flags);
        dest.writeString(this.street);
        // Each flag is one byte, 1 for visible and 0 for hidden, read back by readFromParcel as
        // non-zero meaning true.
        dest.writeByte((byte) (this.streetVisible ? 1 : 0));
        dest.writeString(this.city);
        dest.writeByte((byte) (this.cityVisible ? 1 : 0));
        dest.writeString(this.region);
        dest.writeByte((byte) (this.regionVisible ? 1 : 0));
        dest.writeString(this.postalCode);
        dest.writeByte((byte) (this.postalCodeVisible ? 1 : 0));
        dest.writeString(this.country);
        dest.writeByte((byte) (this.countryVisible ? 1 : 0));
    }

    @Override
    protected final void readFromParcel(Parcel in) {
        boolean z = false;
        // Must run before the address fields are read, so the read position lines up with what
        // writeToParcel wrote.
        super.readFromParcel(in);
        this.street = in.readString();
        this.streetVisible = in.readByte() != 0;
        this.city = in.readString();
        this.cityVisible = in.readByte() != 0;
        this.region = in.readString();
        this.regionVisible = in.readByte() != 0;
        this.postalCode = in.readString();
        this.postalCodeVisible = in.readByte() != 0;
        this.country = in.readString();
        // Gives the same result as the earlier flags: any non-zero byte makes countryVisible true.
        if (in.readByte() != 0) {
            z = true;
        }
        this.countryVisible = z;
    }
}
