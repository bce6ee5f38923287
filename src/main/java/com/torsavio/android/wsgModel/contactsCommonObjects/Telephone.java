/*
 * Holds one phone entry of a contact and turns it into ContentValues keyed by mimetype and data
 * columns. Setters fill the fields. toContentValues writes a fixed mimetype and, when present, the
 * number under data1. It then hands the type string to the matching TelephoneTypeEnum constant,
 * which writes the type columns itself.
 */
package com.torsavio.android.wsgModel.contactsCommonObjects;

import android.content.ContentValues;
import android.text.TextUtils;

public class Telephone {
    private String number;
    private String extra;
    private String type;
    private String label;
    private boolean primary;
    /**
     * Starts at -1 and keeps that value until setId is called.
     */
    private int id = -1;
    private int sortOrder;
    private int count;

    public final int getSortOrder() {
        return sortOrder;
    }

    public final void setSortOrder(int sortorder) {
        sortOrder = sortorder;
    }

    public final String getNumber() {
        return number;
    }

    public final void setNumber(String number) {
        this.number = number;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }

    public final void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final int getId() {
        return id;
    }

    /**
     * Builds a new ContentValues on every call, so callers can change the result without touching
     * this object. The type is matched by comparing each constant's toString with the raw type
     * string in turn, and the first match wins.
     */
    public final ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("mimetype", "vnd.vcast.cursor.item/phone_v2");

        // TextUtils.isEmpty treats null and "" alike, so either one leaves data1 out instead of
        // writing an empty value.
        if (!TextUtils.isEmpty(number))
            cv.put("data1", number);

        // Each branch passes the raw type string on, and the chosen constant decides which columns
        // it writes. Example: if type equals MOBILE.toString(), only the MOBILE branch runs and no
        // later constant is checked.
        if (TelephoneTypeEnum.BUSINESS.toString().equals(this.type)) {
            TelephoneTypeEnum.BUSINESS.setContentValuesType(cv, this.type);
        } else if (TelephoneTypeEnum.BUSINESS_FAX.toString().equals(this.type)) {
            TelephoneTypeEnum.BUSINESS_FAX.setContentValuesType(cv, this.type);
        } else if (TelephoneTypeEnum.ASSISTANT.toString().equals(this.type)) {
            TelephoneTypeEnum.ASSISTANT.setContentValuesType(cv, this.type);
        } else if (TelephoneTypeEnum.CALLBACK.toString().equals(this.type)) {
            TelephoneTypeEnum.CALLBACK.setContentValuesType(cv, this.type);
        } else if (TelephoneTypeEnum.CAR.toString().equals(this.type)) {
            TelephoneTypeEnum.CAR.setContentValuesType(cv, this.type);
        } else if (TelephoneTypeEnum.COMPANY_MAIN.toString().equals(this.type)) {
            TelephoneTypeEnum.COMPANY_MAIN.setContentValuesType(cv, this.type);
        } else if (TelephoneTypeEnum.HOME.toString().equals(this.type)) {
            TelephoneTypeEnum.HOME.setContentValuesType(cv, this.type);
        } else if (TelephoneTypeEnum.HOME_FAX.toString().equals(this.type)) {
            TelephoneTypeEnum.HOME_FAX.setContentValuesType(cv, this.type);
        } else if (TelephoneTypeEnum.MOBILE.toString().equals(this.type)) {
            TelephoneTypeEnum.MOBILE.setContentValuesType(cv, this.type);
        } else if (TelephoneTypeEnum.OTHER.toString().equals(this.type)) {
            TelephoneTypeEnum.OTHER.setContentValuesType(cv, this.type);
        } else if (TelephoneTypeEnum.OTHER_FAX.toString().equals(this.type)) {
            TelephoneTypeEnum.OTHER_FAX.setContentValuesType(cv, this.type);
        } else if (TelephoneTypeEnum.PRIMARY.toString().equals(this.type)) {
            TelephoneTypeEnum.PRIMARY.setContentValuesType(cv, this.type);
        } else if (TelephoneTypeEnum.RADIO.toString().equals(this.type)) {
            TelephoneTypeEnum.RADIO.setContentValuesType(cv, this.type);
        } else if (TelephoneTypeEnum.TELEX.toString().equals(this.type)) {
            TelephoneTypeEnum.TELEX.setContentValuesType(cv, this.type);
        } else if (TelephoneTypeEnum.TTYDD.toString().equals(this.type)) {
            TelephoneTypeEnum.TTYDD.setContentValuesType(cv, this.type);
        } else if (TelephoneTypeEnum.PAGER.toString().equals(this.type)) {
            TelephoneTypeEnum.PAGER.setContentValuesType(cv, this.type);
        } else {
            // A null type ends here, because equals(null) is false in every branch above. So does
            // any string that matches no constant.
            TelephoneTypeEnum.UNKNOWN.setContentValuesType(cv, this.type);
        }
        return cv;
    }
}
