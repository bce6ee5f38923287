package com.bridato.syncdrive.android.model.cs.dto;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A person of a share: its owner or a member.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String email;
    private String phoneNumber;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    /**
     * The name, else the e-mail address, else the phone number. With none of them: unknownName
     * when the user has no address at all, unknownContact when its addresses are empty.
     */
    public String getDisplayedName(String unknownName, String unknownContact) {
        if (!TextUtils.isEmpty(name)) {
            return name;
        } else if (!TextUtils.isEmpty(email)) {
            return email;
        } else if (!TextUtils.isEmpty(phoneNumber)) {
            return phoneNumber;
        }
        return email == null && phoneNumber == null ? unknownName : unknownContact;
    }
}
