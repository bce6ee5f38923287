package com.torsavio.android.wsgModel.contactsCommonObjects;

import android.content.ContentValues;

/**
 * A postal address of a contact: street, city, region, postal code, country and type.
 */
public class Address {
    private String street;
    private String city;
    private String region;
    private String postcode;
    private String country;
    private String type;

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** The data row of the cloud contacts provider (street, city, region, postcode, country). */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("mimetype", "vnd.vcast.cursor.item/postal-address_v2");
        values.put("data4", street);
        values.put("data7", city);
        values.put("data8", region);
        values.put("data9", postcode);
        values.put("data10", country);
        if (type != null) {
            values.put("data3", type);
        }
        return values;
    }
}
