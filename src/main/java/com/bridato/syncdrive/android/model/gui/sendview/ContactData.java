package com.bridato.syncdrive.android.model.gui.sendview;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A recipient of a share: a contact with its name, e-mail address or phone number, and the ids
 * by which the address book, the contacts server and the share service know it.
 */
public class ContactData implements Serializable {

    private String contactId;
    private String name;
    private String displayName;
    private String email;
    private String phoneNumber;
    private String guid;
    private String memberUid;
    private String wsgId;
    private String pictureUri;
    private boolean favorite;
    private static final long serialVersionUID = 1L;

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getMemberUid() {
        return memberUid;
    }

    public void setMemberUid(String memberUid) {
        this.memberUid = memberUid;
    }

    public String getWsgId() {
        return wsgId;
    }

    public void setWsgId(String wsgId) {
        this.wsgId = wsgId;
    }

    public String getPictureUri() {
        return pictureUri;
    }

    public void setPictureUri(String pictureUri) {
        this.pictureUri = pictureUri;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /** Sets an address typed by the user: an e-mail address when it holds "@", else a phone number. */
    public void setAddress(String address) {
        if (address != null && address.contains("@")) {
            email = address;
        } else {
            phoneNumber = address;
        }
        if (TextUtils.isEmpty(name)) {
            name = address;
        }
    }
}
