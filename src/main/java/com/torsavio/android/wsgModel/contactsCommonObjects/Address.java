package com.torsavio.android.wsgModel.contactsCommonObjects;

import android.content.ContentValues;

/**
 * A postal address of a contact: street, city, region, postal code, country and type.
 */
public class Address {
    private String street;
    private String city;
    private String region;
    private String postalCode;
    private String country;
    private String type;
    private String apartment;
    private String poBox;
    private String neighborhood;
    private int index;
    private int preference;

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

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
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

    /** The data row of the cloud contacts provider (street, city, region, postalCode, country). */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("mimetype", "vnd.vcast.cursor.item/postal-address_v2");
        values.put("data4", street);
        values.put("data7", city);
        values.put("data8", region);
        values.put("data9", postalCode);
        values.put("data10", country);
        if (type != null) {
            values.put("data3", type);
        }
        return values;
    }

    public String getApartment() {
        return apartment;
    }

    public void setApartment(String apartment) {
        this.apartment = apartment;
    }

    public String getPoBox() {
        return poBox;
    }

    public void setPoBox(String poBox) {
        this.poBox = poBox;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** 1 for the preferred entry of its kind, else 0. */    public int getPreference() {
        return preference;
    }

    public void setPreference(int preference) {
        this.preference = preference;
    }
}
