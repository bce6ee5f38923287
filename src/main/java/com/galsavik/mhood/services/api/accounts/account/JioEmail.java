package com.galsavik.mhood.services.api.accounts.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * E-mail contact field: the JioContactField part, then the address and its visibility byte.
 */
public class JioEmail extends JioContactField {
    public static final Parcelable.Creator<JioEmail> CREATOR = new Parcelable.Creator<JioEmail>() {
        public final JioEmail createFromParcel(Parcel in) {
            return new JioEmail(in);
        }

        public final JioEmail[] newArray(int size) {
            return new JioEmail[size];
        }
    };
    private String email;
    private boolean emailVisible;

    private JioEmail(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.email);
        dest.writeByte((byte) (this.emailVisible ? 1 : 0));
    }

    @Override
    protected final void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        this.email = in.readString();
        this.emailVisible = in.readByte() != 0;
    }
}
