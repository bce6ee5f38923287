package com.torsavio.android.wsgModel.contactsCommonObjects;

import android.content.ContentValues;

/**
 * The WSG telephone types, each with the phone type code of the contacts data rows (data2; the
 * platform's Phone.TYPE_* values). A type that none matches is stored as custom (0) with its label.
 */
public enum TelephoneTypeEnum {
    HOME(1), MOBILE(2), BUSINESS(3), BUSINESS_FAX(4), HOME_FAX(5), PAGER(6), OTHER(7), CALLBACK(8), CAR(9),
    COMPANY_MAIN(10), PRIMARY(12), OTHER_FAX(13), RADIO(14), TELEX(15), TTYDD(16), ASSISTANT(19), UNKNOWN(0);

    private final int phoneType;

    TelephoneTypeEnum(int phoneType) {
        this.phoneType = phoneType;
    }

    public int getPhoneType() {
        return phoneType;
    }

    /** Puts this type into a phone data row; the custom type also keeps the original type as label. */
    public void setContentValuesType(ContentValues values, String type) {
        values.put("data2", phoneType);
        if (this == UNKNOWN && type != null) {
            values.put("data3", type);
        }
    }

    /** The type of a data row's type code, UNKNOWN for custom or unknown codes. */
    public static TelephoneTypeEnum fromPhoneType(int phoneType) {
        for (TelephoneTypeEnum value : values()) {
            if (value.phoneType == phoneType) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
