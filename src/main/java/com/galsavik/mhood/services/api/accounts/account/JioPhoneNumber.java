package com.galsavik.mhood.services.api.accounts.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Phone number contact field: the JioContactField part, then the number and its visibility byte.
 */
public class JioPhoneNumber extends JioContactField {
    public static final Parcelable.Creator<JioPhoneNumber> CREATOR = new Parcelable.Creator<JioPhoneNumber>() {
        public final JioPhoneNumber createFromParcel(Parcel in) {
            return new JioPhoneNumber(in);
        }

        public final JioPhoneNumber[] newArray(int size) {
            return new JioPhoneNumber[size];
        }
    };
    private String number;
    private boolean numberVisible;

    private JioPhoneNumber(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.number);
        dest.writeByte((byte) (this.numberVisible ? 1 : 0));
    }

    @Override
    protected final void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        this.number = in.readString();
        this.numberVisible = in.readByte() != 0;
    }
}
